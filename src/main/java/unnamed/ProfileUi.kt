/*
 * Holds profile state: login, sync status, build details and app update state.
 */
package unnamed

data class ProfileUi(
    val loggedIn: Boolean,
    val displayName: String?,
    val hasSyncError: Boolean,
    val lastSyncAt: String?,
    val syncing: Boolean,
    val version: String,
    val buildHash: String,
    val appUpdate: AppUpdateState = AppUpdateState(),
)
