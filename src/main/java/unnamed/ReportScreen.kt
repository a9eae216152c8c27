/*
 * Reports a screen view with the session token and ignores any thrown exception.
 */
package unnamed

suspend fun reportScreen(name: String, state: UiState) {
    runCatching {
        reportScreenView(
            name,
            state.session?.token
        )
    }
}
