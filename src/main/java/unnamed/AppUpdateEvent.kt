/*
 * Events emitted by AppUpdateBridge, each folded into AppUpdateState by reduceAppUpdateState.
 */
package unnamed

sealed interface AppUpdateEvent {
    data object Checking : AppUpdateEvent
    data object Unavailable : AppUpdateEvent
    data object Available : AppUpdateEvent
    /**
     * Sent as zeros before the listener reports byte counts.
     */
    data class Downloading(val downloadedBytes: Long, val totalBytes: Long) : AppUpdateEvent
    data object Downloaded : AppUpdateEvent
    data object Installing : AppUpdateEvent
    data object Failed : AppUpdateEvent
    data object Cancelled : AppUpdateEvent
}
