package unnamed

import androidx.compose.runtime.MutableState

/**
 * The login screen's Google button; behaves exactly like StartGoogleLoginFromProfile.
 */
internal class StartGoogleLoginFromLoginScreen(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
    private val oauth: OAuthFlow,
) : () -> Unit {
    override fun invoke() {
        startGoogleLogin(bridge, state, oauth)
    }
}
