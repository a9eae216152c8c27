/*
 * Snapshot of update progress produced by reduceAppUpdateState.
 */
package unnamed

data class AppUpdateState(
    val stage: AppUpdateStage = AppUpdateStage.Unavailable,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
) {
    val progressPercent: Int?
        get() {
            if (totalBytes <= 0L) return null
            // For example, 25 of 200 bytes gives 12.5, which is truncated to 12 and then clamped
            // to 0..100.
            return (downloadedBytes.coerceAtLeast(0L) * 100.0 / totalBytes).toInt().coerceIn(0, 100)
        }
}
