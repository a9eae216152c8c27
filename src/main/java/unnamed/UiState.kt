/*
 * Immutable snapshot of screen state; every field has a default, so UiState() is the empty initial
 * state and changes go through copy().
 */
package unnamed

data class UiState(
    val session: UserSession? = null,
    val guest: Boolean = false,
    val games: List<Game> = emptyList(),
    val plays: List<Play> = emptyList(),
    val busy: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val syncMessage: String? = null,
    val lastSyncAt: String? = null,
    val activeParty: ActiveParty? = null,
)
