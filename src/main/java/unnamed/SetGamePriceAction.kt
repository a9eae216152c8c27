/*
 * Adapts setGamePrice to a function of a Game and a nullable Int price, forwarding the held
 * bridge, scope, state and API client first.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SetGamePriceAction(
    private val bridge: PlatformBridge,
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
) : (Game, Int?) -> Unit {
    override fun invoke(game: Game, newPrice: Int?) {
        setGamePrice(bridge, scope, state, api, game, newPrice)
    }
}
