package unnamed

import androidx.compose.runtime.MutableState

/**
 * Same forwarding as StartGoogleLoginFirst; both instances call startGoogleLogin identically.
 */
internal class StartGoogleLoginSecond(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
    private val oauth: OAuthFlow,
) : () -> Unit {
    override fun invoke() {
        startGoogleLogin(bridge, state, oauth)
    }
}
