package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import designsystem.components.AppButton

private fun selectedTitle(state: MutableState<String>): String {
    return state.value
}

private fun selectedFormat(state: MutableState<TournamentFormat>): TournamentFormat {
    return state.value
}

internal fun selectedTeams(state: MutableState<List<String>>): List<String> {
    return state.value
}

/**
 * Writing the state makes composables that read it recompose with the picked format.
 */
private fun onFormatPicked(format: TournamentFormat, state: MutableState<TournamentFormat>) {
    state.value = format
}

@Composable
private fun LazyItemScope.createTournamentButton(
    onPreview: (String, TournamentFormat, List<String>) -> Unit,
    enabled: Boolean,
    round: MutableState<String>,
    match: MutableState<TournamentFormat>,
    title: MutableState<List<String>>
) {
    // Click handler is only rebuilt when the callback changes
    val mode = remember(onPreview) { { createTournament(onPreview, round, match, title) } }
    AppButton(
        "Создать турнир",
        mode,
        Modifier.fillMaxWidth(),
        null,
        Icons.Outlined.EmojiEvents,
        enabled,
        false,
        null,
        false
    )
}

private fun createTournament(
    openMatch: (String, TournamentFormat, List<String>) -> Unit,
    round: MutableState<String>,
    match: MutableState<TournamentFormat>,
    title: MutableState<List<String>>
) {
    // Values are read when the click fires, not when the handler was remembered, so the latest
    // title, format and teams go out even though state changes never rebuild the handler.
    openMatch(selectedTitle(round), selectedFormat(match), selectedTeams(title))
}
