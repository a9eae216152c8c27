/*
 * Stages AppUpdateState moves through; Unavailable is the default.
 */
package unnamed

enum class AppUpdateStage {
    Unavailable,
    Checking,
    Available,
    Downloading,
    Downloaded,
    Installing,
}
