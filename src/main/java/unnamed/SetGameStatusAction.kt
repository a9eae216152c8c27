/*
 * Adapts setGameStatus to a function of a Game and a String status, passing the held bridge,
 * scope, state and API client before them.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SetGameStatusAction(
    private val bridge: PlatformBridge,
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
) : (Game, String) -> Unit {
    override fun invoke(game: Game, status: String) {
        setGameStatus(bridge, scope, state, api, game, status)
    }
}
