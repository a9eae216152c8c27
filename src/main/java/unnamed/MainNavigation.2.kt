/*
 * Helpers for a screen flow whose current page is a string key held in a MutableState, with
 * further state holders for the selected library game, the selected catalog game and the page to
 * return to from a catalog card. The accessor extensions read those holders. openGame chooses
 * which card to show. The status and rating helpers copy a Game with one changed field and pass it
 * to an update callback, and the status helpers also clear the page. ImportLibraryScreen turns
 * pasted JSON into a LibrarySnapshot and either shows an error or hands the snapshot on.
 */
package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import designsystem.components.AppButton
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTextField
import designsystem.components.AppTopBar
import designsystem.foundation.Insets

/**
 * Each accessor only reads its holder's value; setMenu is the only one here that writes.
 */
private fun MutableIntState.selectedTabValue(): Int = intValue
private fun MutableState<String?>.page(): String? = value
private fun MutableState<LibraryFilter>.filterValue(): LibraryFilter = value
private fun MutableState<ExpansionFilter>.expansionFilterValue(): ExpansionFilter = value
private fun MutableState<String?>.genreFilterValue(): String? = value
private fun MutableState<LibrarySort>.sortValue(): LibrarySort = value
private fun MutableState<Boolean>.menuValue(): Boolean = value
private fun MutableState<Boolean>.setMenu(value: Boolean) { this.value = value }
private fun MutableState<CatalogGame?>.catalogGameValue(): CatalogGame? = value
private fun MutableState<Game?>.libraryGameValue(): Game? = value
private fun MutableState<PublisherPreorder>.preorderValue(): PublisherPreorder = value
private fun MutableState<String?>.catalogReturnValue(): String? = value
private fun MutableState<AppUpdateState>.appUpdateValue(): AppUpdateState = value

// Opens the library card when the game is owned, otherwise the catalog card,
// remembering the page to return to.
private fun openGame(
    state: UiState,
    page: MutableState<String?>,
    libraryGame: MutableState<Game?>,
    catalogGame: MutableState<CatalogGame?>,
    catalogReturn: MutableState<String?>,
    target: Game,
) {
    // The page is read before any write, so the remembered return target is the page that was open
    // when the game was chosen.
    val current = page.page()
    // Ownership is matched by id against state.games, and the owned entry is shown rather than
    // target, so the library card gets the library's own copy of the game.
    val owned = state.games.firstOrNull { it.id == target.id }
    if (owned != null) {
        libraryGame.setLibraryGame(owned)
        page.setPage("libraryGame")
    } else {
        catalogGame.setCatalogGame(target.toCatalogGame())
        // The return page is kept when one catalog card opens another. For example, library →
        // catalog card A → catalog card B still returns to library. A null page falls back to
        // "catalog".
        if (current != "catalogGame") {
            catalogReturn.setCatalogReturn(current ?: "catalog")
        }
        page.setPage("catalogGame")
    }
}

private fun setStatusAndClose(
    onUpdate: (Game, String) -> Unit,
    game: Game,
    page: MutableState<String?>,
    status: String,
) {
    // The callback receives both the updated copy and the new status. Clearing the page to null
    // afterwards closes the card.
    onUpdate(game.copy(status = status), status)
    page.setPage(null)
}

private fun setRating(onUpdate: (Game, Int?) -> Unit, game: Game, rating: Int?) {
    // A null rating is passed through unchanged, and the page stays open.
    onUpdate(game.copy(rating = rating), rating)
}

private fun setStatusAndCloseSecond(
    onUpdate: (Game, String) -> Unit,
    game: Game,
    page: MutableState<String?>,
    status: String,
) {
    // Same steps as setStatusAndClose: update through the callback, then close the card.
    onUpdate(game.copy(status = status), status)
    page.setPage(null)
}

private fun setRatingSecond(onUpdate: (Game, Int?) -> Unit, game: Game, rating: Int?) {
    onUpdate(game.copy(rating = rating), rating)
}

private fun setLibraryGameStatusAndClose(
    onUpdate: (Game, String) -> Unit,
    game: Game,
    page: MutableState<String?>,
    status: String,
) {
    // Same steps as setStatusAndClose: update through the callback, then close the card.
    onUpdate(game.copy(status = status), status)
    page.setPage(null)
}

// Also refreshes the opened library card with the new rating.
private fun setLibraryGameRating(
    game: Game,
    onUpdate: (Game, Int?) -> Unit,
    libraryGame: MutableState<Game?>,
    rating: Int?,
) {
    val updated = game.copy(rating = rating)
    // The open card's state is replaced before the callback runs, so the card shows the new rating
    // at once.
    libraryGame.setLibraryGame(updated)
    onUpdate(updated, rating)
}

@Composable
private fun ImportLibraryScreen(
    onBack: () -> Unit,
    onImport: (LibrarySnapshot) -> Unit,
) {
    // The text and the error survive recomposition. Any edit clears the error so a stale message
    // doesn't linger.
    var json by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    AppScreenLazyColumn(spacing = Insets.md) {
        item {
            AppTopBar(
                title = "Импорт JSON",
                navigation = {
                    AppIconButton(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        "Назад",
                        onClick = onBack,
                    )
                },
            )
        }
        item {
            AppTextField(
                value = json,
                onValueChange = {
                    json = it
                    error = null
                },
                label = "JSON библиотеки",
                placeholder = "Вставьте экспортированный JSON",
                error = error,
            )
        }
        item {
            AppButton(
                text = "Импортировать",
                onClick = {
                    val snapshot = decodeLibrarySnapshot(json)
                    if (snapshot == null) {
                        // A null result from decodeLibrarySnapshot counts as unreadable input. The
                        // message stays until the text is edited.
                        error = "Не удалось прочитать JSON библиотеки"
                    } else {
                        // onImport only ever receives a successfully decoded snapshot.
                        onImport(snapshot)
                    }
                },
            )
        }
    }
}
