/*
 * Renders the details screen for one game: a cover header with status actions, title and metadata,
 * fact chips, a base-game or expansions section, a preorder link, party timer controls, a plays
 * log and the description, plus four dialogs. Every change leaves through the callbacks, and the
 * screen keeps only UI state, most of it keyed by game.id so it resets when another game is shown.
 * One LaunchedEffect fetches catalog expansions or a base game missing from the library, and a
 * failed fetch hides the section it would fill. A second LaunchedEffect refreshes the clock each
 * second while this game's party runs. Finishing a party is two steps: the toggle stores the party
 * and its end time in pendingFinish, then the win/loss dialog calls onFinish and clears it.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChildCare
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HeartBroken
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppDialog
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTextField
import designsystem.domain.BggMetadataRow
import designsystem.domain.FactChipUi
import designsystem.domain.FactChips
import designsystem.domain.GameItemTile
import designsystem.domain.GameItemUi
import designsystem.domain.PartyControls
import designsystem.domain.PlaysLog
import designsystem.domain.formatBggRating
import designsystem.domain.PlayItemUi
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock
import kotlin.time.Instant

@Composable
fun GameDetailsScreen(
    game: Game,
    plays: List<Play>,
    isLocalGame: Boolean,
    activeParty: ActiveParty?,
    onBack: () -> Unit,
    onStart: () -> Unit,
    onFinish: (ActiveParty, String, Boolean) -> Unit,
    onDeletePlay: (String) -> Unit,
    onStatus: (String) -> Unit,
    onPrice: (Int?) -> Unit,
    onDeleteGame: () -> Unit,
    onOpenUrl: (String) -> Unit,
    libraryGames: List<Game> = emptyList(),
    onOpenGame: ((Game) -> Unit)? = null,
) {
    // Keyed by game.id, so opening another game through onOpenGame drops any open dialog,
    // selection or fetched data left from the previous game.
    var selectedPlay by remember(game.id) { mutableStateOf<Play?>(null) }
    var showPriceDialog by remember(game.id) { mutableStateOf(false) }
    // Also keyed by my_price, so after onPrice changes the stored price the field starts from the
    // new value. For example, 1500 becomes "1500", and null becomes "".
    var priceText by remember(game.id, game.my_price) { mutableStateOf(game.my_price?.toString().orEmpty()) }
    var showDeleteGameDialog by remember(game.id) { mutableStateOf(false) }
    var pendingFinish by remember(game.id) { mutableStateOf<Pair<ActiveParty, Instant>?>(null) }
    // Not keyed. It is only the last tick used for the elapsed label and is overwritten each
    // second while a party is active.
    var now by remember { mutableStateOf(Clock.System.now()) }
    var catalogExpansions by remember(game.id) { mutableStateOf<List<CatalogGame>?>(null) }
    var baseGame by remember(game.id) { mutableStateOf<Game?>(null) }

    // A party counts as this game's only when its gameId matches. A party for any other game makes
    // isOtherParty true, which blocks starting a second one here.
    val isActiveParty = activeParty?.gameId == game.id
    val isOtherParty = activeParty != null && !isActiveParty
    // The library copy of the base game wins over the fetched one, so its status and data are
    // current. The fetched baseGame is used only when the library has no match.
    val localBaseGame = libraryGames.firstOrNull { it.id == game.base_game_id }
    val displayBaseGame = localBaseGame ?: baseGame

    // Loads the catalog expansions of a base game, or the base game of an expansion that is not in the library.
    LaunchedEffect(game.id, game.is_expansion, game.base_game_id) {
        // The null check makes the fetch run at most once per game.id, because the remembered
        // value is reset only when game.id changes. A failure stores an empty list, so the request
        // is not retried and the expansions section stays hidden.
        if (!game.is_expansion && catalogExpansions == null) {
            catalogExpansions = try {
                gameExpansions(game.id)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen or changing keys stops the
                // coroutine. Otherwise the catch-all below would turn it into a stored empty
                // result.
                throw e
            } catch (e: Throwable) {
                emptyList()
            }
        }
        val baseGameId = game.base_game_id
        // The fetch happens only for an expansion whose base game is neither in the library nor
        // already fetched. A failure leaves baseGame null, and then the base-game section is not
        // shown.
        if (game.is_expansion && baseGameId != null && localBaseGame == null && baseGame == null) {
            baseGame = try {
                catalogGame(baseGameId).toLibraryGame()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
        }
    }
    // Restarts when the party starts, stops or gets a new startedAt. When isActiveParty is false
    // the loop exits at once. When true it runs until a key change cancels it.
    LaunchedEffect(isActiveParty, activeParty?.startedAt) {
        while (isActiveParty) {
            now = Clock.System.now()
            delay(1_000)
        }
    }

    // Sorted newest first. The indices given to PlaysLog are positions in this list, and the
    // delete handler maps them back through it.
    val gamePlays = remember(plays, game.id) {
        plays.filter { it.gameId == game.id }.sortedByDescending { it.playedAt }
    }
    val facts = buildList {
        game.players?.takeIf { it.isNotBlank() }?.let { add(FactChipUi(it, "Игроки", Icons.Outlined.Groups)) }
        game.play_time?.takeIf { it.isNotBlank() }?.let { add(FactChipUi(it, "Время, минут", Icons.Outlined.Schedule)) }
        game.age?.takeIf { it.isNotBlank() }?.let { add(FactChipUi(it, "Возраст", Icons.Outlined.ChildCare)) }
        // A weight of zero or below is treated as absent, so no difficulty chip appears.
        game.bgg_weight?.takeIf { it > 0 }?.let { add(FactChipUi(formatBggRating(it), "Сложность", Icons.Outlined.FitnessCenter)) }
    }
    // The index is the play's position in gamePlays, not its id. PlaysLog reports deletions with
    // this index.
    val sessionItems = gamePlays.mapIndexed { index, play ->
        PlayItemUi(index, formatLocalPlayDate(play.playedAt), play.won)
    }

    AppScreenLazyColumn(modifier = Modifier.fillMaxSize().background(AppPalette.background),
    ) {
        item {
            // The three status actions send the same strings that coverStatusLabel turns into
            // badges. Delete and EditPrice only open their dialogs.
            GameCoverHeader(game, isLocalGame, onBack, { action ->
                when (action) {
                    CoverAction.Owned -> onStatus("collection")
                    CoverAction.Preorder -> onStatus("preorder")
                    CoverAction.Wishlist -> onStatus("wishlist")
                    CoverAction.Delete -> showDeleteGameDialog = true
                    CoverAction.EditPrice -> showPriceDialog = true
                }
            })
        }
        item {
            Column(modifier = Modifier.padding(horizontal = Insets.md), verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                Text(game.displayName, style = MaterialTheme.typography.headlineSmall)
                BggMetadataRow(game.year_published, game.bgg_rating, game.bgg_rank)
            }
        }
        item { FactChips(facts, modifier = Modifier.fillMaxWidth().padding(horizontal = Insets.md)) }
        // Shown only for expansions and only once a base game is known, either from the library or
        // from the catalog fetch.
        if (game.is_expansion && displayBaseGame != null) {
            item {
                Column(
                    modifier = Modifier.padding(horizontal = Insets.md),
                    verticalArrangement = Arrangement.spacedBy(Insets.xs),
                ) {
                    Text("Базовая игра", style = MaterialTheme.typography.titleMedium)
                    GameItemTile(
                        game = GameItemUi(
                            displayBaseGame.displayName,
                            "",
                            imageUrl = displayBaseGame.image_url,
                            yearPublished = displayBaseGame.year_published,
                        ),
                        onClick = { onOpenGame?.invoke(displayBaseGame) },
                    )
                }
            }
        }
        // Null, while loading or when never fetched, and an empty list both hide the section. It
        // is also hidden for expansions.
        val expansions = catalogExpansions?.takeIf { !game.is_expansion && it.isNotEmpty() }
        if (expansions != null) {
            item {
                Column(
                    modifier = Modifier.padding(horizontal = Insets.md),
                    verticalArrangement = Arrangement.spacedBy(Insets.xs),
                ) {
                    Text("Дополнения", style = MaterialTheme.typography.titleMedium)
                    expansions.forEach { expansion ->
                        val libraryExpansion = libraryGames.firstOrNull { it.id == expansion.id }
                        GameItemTile(
                            game = GameItemUi(
                                expansion.displayName,
                                "",
                                badge = coverStatusLabel(libraryExpansion?.status),
                                imageUrl = expansion.image_url,
                                yearPublished = expansion.year_published,
                            ),
                            onClick = { onOpenGame?.invoke(libraryExpansion ?: expansion.toLibraryGame()) },
                        )
                    }
                }
            }
        }
        // The preorder button appears only for a non-blank url, and onOpenUrl receives it
        // unchanged.
        game.url?.takeIf { it.isNotBlank() }?.let { url ->
            item {
                AppButton(
                    text = "Открыть предзаказ",
                    onClick = { onOpenUrl(url) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = Insets.md),
                    variant = AppButtonVariant.Outlined,
                )
            }
        }
        item {
            PartyControls(
                active = isActiveParty,
                elapsed = if (isActiveParty) activeParty?.let { elapsedPartyLabel(it.startedAt, now) } ?: "00:00" else "00:00",
                onToggle = {
                    if (!isOtherParty) {
                        if (isActiveParty) {
                            // The end time is taken at the tap, not when win or loss is chosen, so
                            // time spent in the dialog is not counted.
                            activeParty?.let { pendingFinish = it to Clock.System.now() }
                        } else {
                            onStart()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = Insets.md),
                blocked = isOtherParty,
            )
        }
        // The plays log is hidden for expansions even if plays exist for them.
        if (!game.is_expansion && sessionItems.isNotEmpty()) {
            item {
                Column(
                    modifier = Modifier.padding(horizontal = Insets.md),
                    verticalArrangement = Arrangement.spacedBy(Insets.xs),
                ) {
                    Text("Журнал партий", style = MaterialTheme.typography.titleMedium)
                    PlaysLog(
                        plays = sessionItems,
                        onDelete = { index -> gamePlays.getOrNull(index)?.let { selectedPlay = it } },
                    )
                }
            }
        }
        game.description?.takeIf { it.isNotBlank() }?.let { description ->
            item {
                Text(
                    description,
                    modifier = Modifier.padding(horizontal = Insets.md),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppPalette.textSecondary,
                )
            }
        }
    }

    // The dialog ignores dismiss requests and has no confirm or cancel button, so it closes only
    // by choosing a result. Each choice calls onFinish with the stored end time as text, then
    // clears pendingFinish.
    pendingFinish?.let { (finishingParty, endedAt) ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            title = { Text("Закончить партию") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                    AppButton(
                        text = "Выиграл",
                        onClick = { onFinish(finishingParty, endedAt.toString(), true); pendingFinish = null },
                        modifier = Modifier.fillMaxWidth(),
                        icon = Icons.Outlined.EmojiEvents,
                    )
                    AppButton(
                        text = "Проиграл",
                        onClick = { onFinish(finishingParty, endedAt.toString(), false); pendingFinish = null },
                        modifier = Modifier.fillMaxWidth(),
                        variant = AppButtonVariant.Tonal,
                        icon = Icons.Outlined.HeartBroken,
                    )
                }
            },
            shape = RoundedCornerShape(Radii.xl),
            containerColor = AppPalette.elevated,
        )
    }

    if (showPriceDialog) {
        AlertDialog(
            onDismissRequest = { showPriceDialog = false },
            confirmButton = {
                AppButton(
                    text = "Сохранить",
                    onClick = {
                        onPrice(priceText.toIntOrNull())
                        showPriceDialog = false
                    },
                )
            },
            dismissButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(Insets.xs)) {
                    // The remove button appears only when a price is already stored.
                    if (game.my_price != null) {
                        AppButton(
                            text = "Убрать",
                            onClick = {
                                onPrice(null)
                                showPriceDialog = false
                            },
                            variant = AppButtonVariant.Text,
                        )
                    }
                    AppButton(
                        text = "Отмена",
                        onClick = { showPriceDialog = false },
                        variant = AppButtonVariant.Text,
                    )
                }
            },
            title = { Text("Цена «${game.displayName}»") },
            text = {
                AppTextField(
                    value = priceText,
                    onValueChange = { value -> priceText = value.filter { it.isDigit() }.take(9) },
                    label = "Личная цена, ₽",
                    hint = "Пусто — не указана",
                )
            },
            shape = RoundedCornerShape(Radii.xl),
            containerColor = AppPalette.elevated,
        )
    }
    // A play is selected only from the plays log. Confirming passes the play's id, not its list
    // index, to onDeletePlay.
    selectedPlay?.let { play ->
        AppDialog(
            title = "Удалить партию?",
            message = "Запись от ${formatLocalPlayDate(play.playedAt)} будет удалена.",
            confirmText = "Удалить",
            onConfirm = {
                onDeletePlay(play.id)
                selectedPlay = null
            },
            onDismiss = { selectedPlay = null },
        )
    }
    // The dialog flag is cleared before onDeleteGame, so the dialog is already closed if the
    // caller navigates away.
    if (showDeleteGameDialog) {
        AppDialog(
            title = "Удалить «${game.displayName}»?",
            message = "История партий сохранится.",
            confirmText = "Удалить",
            onConfirm = {
                showDeleteGameDialog = false
                onDeleteGame()
            },
            onDismiss = { showDeleteGameDialog = false },
        )
    }
}

/**
 * Turns a library status into a badge label. Null, and any string other than the three used by the
 * cover actions, gives no badge.
 */
fun coverStatusLabel(status: String?): String? = when (status) {
    "collection" -> "Владею"
    "preorder" -> "Предзаказ"
    "wishlist" -> "Вишлист"
    else -> null
}
