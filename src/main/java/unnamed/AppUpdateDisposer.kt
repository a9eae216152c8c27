/*
 * Ties AppUpdateBridge cleanup to a Compose effect: disposing the effect disposes the bridge.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

private class AppUpdateDisposer(
    private val appUpdateBridge: AppUpdateBridge,
) : DisposableEffectResult {
    override fun dispose() {
        appUpdateBridge.dispose()
    }
}
