package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppChoiceChip
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTextField
import designsystem.components.AppTopBar
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets

@Composable
fun TournamentCreateScreen(onBack: () -> Unit, onCreate: (String, TournamentFormat, List<String>) -> Unit) {
    // The MutableState holders are kept alongside the delegates because teamEntry and createButton
    // take the holders themselves.
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val formatState = remember { mutableStateOf(TournamentFormat.RoundRobin) }
    var format by formatState
    // Starts with two empty rows so the minimum of two entry fields is visible at once. Blank rows
    // stay in the list and are only excluded by the count below.
    val teamsState = remember { mutableStateOf(listOf("", "")) }
    var teams by teamsState
    // For example, ["Anna", " ", "Bob"] gives filled = 2, which is enough.
    val filled = teams.count { it.isNotBlank() }
    // A tournament needs a name and at least two non-blank players.
    val canCreate = name.isNotBlank() && filled >= 2
    AppScreenLazyColumn(Modifier.fillMaxSize().background(AppPalette.background), Insets.md) {
        item { AppTopBar(title = "Новый турнир", navigationIcon = { AppIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack) }) }
        // Input is cut to 80 characters, so pasted longer text is truncated, not rejected.
        item { AppTextField(name, { name = it.take(80) }, "Название турнира", placeholder = "Например, Вечерний кубок") }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                Text("Формат", style = MaterialTheme.typography.titleMedium)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(Insets.xs)) {
                    TournamentFormat.entries.forEach { f ->
                        AppChoiceChip(f.label, selected = format == f, onClick = { format = f })
                    }
                }
                // Every format other than RoundRobin gets the knockout hint.
                Text(
                    if (format == TournamentFormat.RoundRobin) "Каждый игрок встретится с каждым. Победа — 3 очка, ничья — 1."
                    else "Победитель проходит дальше. При ничьей нужно выбрать проходящего.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        item { Text("Игроки / команды (минимум 2)", style = MaterialTheme.typography.titleMedium) }
        itemsIndexed(teams) { index, team -> teamEntry(index, team, teamsState) }
        // Each tap appends one blank row. This screen sets no upper limit on the number of rows.
        item { AppButton("Добавить игрока", { teams = teams + "" }, modifier = Modifier.fillMaxWidth(), variant = AppButtonVariant.Outlined, leadingIcon = Icons.Default.Add) }
        item { createButton(onCreate, canCreate, nameState, formatState, teamsState) }
    }
}
