package unnamed

import androidx.compose.runtime.MutableState

/**
 * The profile's sign-in button; same forwarding as StartGoogleLoginFromLoginScreen, both call
 * startGoogleLogin identically.
 */
internal class StartGoogleLoginFromProfile(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
    private val oauth: OAuthFlow,
) : () -> Unit {
    override fun invoke() {
        startGoogleLogin(bridge, state, oauth)
    }
}
