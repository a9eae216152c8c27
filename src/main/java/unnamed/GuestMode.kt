/*
 * Pure state transitions for guest and signed-in modes, plus edits to the local library snapshot;
 * each function returns a copy instead of mutating.
 */
package unnamed

internal fun shouldShowLogin(state: UiState): Boolean = state.session == null && !state.guest

internal fun UiState.asGuest(): UiState = copy(
    guest = true,
    error = null,
    busy = false,
    syncMessage = "Локальный режим",
)

internal fun UiState.startingGoogleLogin(): UiState = copy(
    busy = true,
    error = null,
    guest = false,
)

internal fun UiState.withAuthenticatedSession(session: UserSession): UiState = copy(
    session = session,
    guest = false,
    busy = false,
)

/**
 * Replaces any game with the same id, which moves the updated game to the end of the list.
 */
internal fun LibrarySnapshot.upsertLocalGame(game: Game): LibrarySnapshot =
    copy(games = games.filterNot { it.id == game.id } + game)

internal fun LibrarySnapshot.addLocalPlay(play: Play): LibrarySnapshot =
    copy(plays = plays + play)

internal fun LibrarySnapshot.removeLocalPlay(playId: String): LibrarySnapshot =
    copy(plays = plays.filterNot { it.id == playId })
