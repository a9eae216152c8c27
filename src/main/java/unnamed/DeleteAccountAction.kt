/*
 * Wraps deleteAccount as a no-argument function, so each call forwards the stored scope, UI state,
 * API client and bridge.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DeleteAccountAction(
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
    private val bridge: PlatformBridge,
) : () -> Unit {
    override fun invoke() {
        deleteAccount(scope, state, api, bridge)
    }
}
