/*
 * Adapts deleteGame to a function of Game: each call passes the held bridge, scope, state and API
 * client, then the game.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DeleteGameAction(
    private val bridge: PlatformBridge,
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
) : (Game) -> Unit {
    override fun invoke(game: Game) {
        deleteGame(bridge, scope, state, api, game)
    }
}
