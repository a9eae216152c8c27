/*
 * Turns deletePlay into a function of a String id, forwarding the held bridge, scope, state and
 * API client ahead of that id.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DeletePlayAction(
    private val bridge: PlatformBridge,
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
) : (String) -> Unit {
    override fun invoke(id: String) {
        deletePlay(bridge, scope, state, api, id)
    }
}
