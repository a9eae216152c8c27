package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun loginWithIdToken(
    scope: CoroutineScope,
    client: ApiClient,
    idToken: String,
    bridge: PlatformBridge,
    state: MutableState<UiState>,
) {
    // Any throw, even from sync, clears busy and sets error; an already saved session stays
    // saved and in state.
    runCatching {
        val auth = client.login(idToken)
        val session = UserSession(auth.token, auth.name)
        bridge.saveSession(session)
        state.value = state.value.withAuthenticatedSession(session)
        sync(scope, state, client, bridge, session)
    }.onFailure { e ->
        state.value = state.value.copy(busy = false, error = e.userMessage())
    }
}
