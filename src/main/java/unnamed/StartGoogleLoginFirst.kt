package unnamed

import androidx.compose.runtime.MutableState

/**
 * Captures the Google login dependencies; behaves exactly like StartGoogleLoginSecond.
 */
internal class StartGoogleLoginFirst(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
    private val oauth: OAuthFlow,
) : () -> Unit {
    override fun invoke() {
        startGoogleLogin(bridge, state, oauth)
    }
}
