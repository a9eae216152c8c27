/*
 * Runs the app's root screen and every library action, all sharing one UiState held in a
 * MutableState that each action function reads and replaces through a `var state by holder`
 * delegate. On first composition the stored session, guest flag, library snapshot, last sync time
 * and active party are read from the platform bridge, and a sync starts if a session exists. With
 * a session, actions push SyncChange records through ApiClient and then call sync, which pushes
 * queued changes, pulls a fresh snapshot and replaces both the stored and in-memory library.
 * Without a session, guest mode edits and saves the local snapshot only. Failed pushes from
 * finishParty and setGamePrice are queued in the bridge's pending changes for the next sync.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Handyman
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.foundation.AppPalette
import designsystem.foundation.TorlevelTheme
import designsystem.foundation.Insets
import designsystem.foundation.Radii
import quavedor.shared.generated.resources.Res
import quavedor.shared.generated.resources.app_icon
import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource

/**
 * Root composable: picks the login screen or main navigation from the current state and wires each
 * screen callback to the action functions below, passing them the shared holder, scope, client and
 * bridge.
 */
@Composable
fun App(bridge: PlatformBridge) {
    // remember keeps one ApiClient and one OAuthFlow across recompositions, so the polling
    // callback and actions keep working with the same instances.
    val client = remember { ApiClient() }
    val oauth = remember { OAuthFlow(bridge) }
    // Coroutines launched in this scope are cancelled when App leaves the composition, and that
    // includes every sync and push started by the actions.
    val scope = rememberCoroutineScope()
    // Starts with loading = true, so the first frame looks busy until the LaunchedEffect below
    // loads stored data and clears the flag.
    val holder = remember { mutableStateOf(UiState(loading = true)) }
    // Every read of state goes through holder, so lambdas and coroutines see the latest value
    // rather than the one captured at composition time.
    var state by holder
    // Keyed on Unit, so stored data loads once per entry into the composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        val session = bridge.readSession()
        val guest = bridge.readGuestMode()
        val snapshot = bridge.readLibrary()
        state = state.copy(
            session = session,
            guest = guest,
            games = snapshot?.games.orEmpty(),
            plays = snapshot?.plays.orEmpty(),
            loading = false,
            syncMessage = when {
                // A stored snapshot with a session shows the "updating" message because the sync
                // below follows at once. Without a session and without guest mode, no message is
                // set.
                session == null && guest -> "Локальный режим"
                snapshot != null -> "Сохранённые данные · обновление…"
                else -> null
            },
            lastSyncAt = bridge.readLastSyncAt(),
            activeParty = bridge.readActiveParty(),
        )
        // Only a stored session triggers a network sync. Guests keep working from the stored
        // snapshot alone.
        session?.let { loggedIn -> sync(scope, holder, client, bridge, loggedIn) }
    }

    TorlevelTheme {
        Surface(Modifier.fillMaxSize()) {
            if (shouldShowLogin(state)) {
                LoginScreen(
                    state = state,
                    onGoogle = StartGoogleLoginFromLoginScreen(bridge, holder, oauth),
                    onGuest = EnterGuestModeAction(bridge, holder),
                    onCallback = {
                        val callback = try {
                            // Errors from complete() clear busy and show the message. A null
                            // result, whether returned or produced by the catch, starts no login,
                            // so the repeated polling is otherwise silent.
                            oauth.complete()
                        } catch (error: Throwable) {
                            state = state.copy(busy = false, error = error.userMessage())
                            null
                        }
                        if (callback != null) {
                            // Setting busy disables both login buttons, and the Google button
                            // shows its loading state while the token login runs.
                            state = state.copy(busy = true, error = null)
                            scope.launch {
                                loginWithIdToken(scope, client, callback, bridge, holder)
                            }
                        }
                    },
                )
            } else {
                MainNavigation(
                    state = state,
                    platform = bridge,
                    onSync = { state.session?.let { sync(scope, holder, client, bridge, it) } },
                    onStartParty = StartPartyAction(bridge, holder),
                    onFinishParty = FinishPartyAction(bridge, scope, holder, client),
                    onDeletePlay = DeletePlayAction(bridge, scope, holder, client),
                    onDeleteGame = DeleteGameAction(bridge, scope, holder, client),
                    onSetGameStatus = SetGameStatusAction(bridge, scope, holder, client),
                    onSetGamePrice = SetGamePriceAction(bridge, scope, holder, client),
                    onDeleteAccount = DeleteAccountAction(scope, holder, client, bridge),
                    onExport = ExportLibraryAction(bridge, holder),
                    onImport = ImportLibraryAction(bridge, scope, holder, client),
                    onOpenUrl = { url -> bridge.openUrl(url) },
                    onLogout = {
                        bridge.clearSession()
                        state = UiState()
                    },
                    onLogin = StartGoogleLoginFromProfile(bridge, holder, oauth),
                )
            }
        }
    }
}

/**
 * Marks the screen as loading at once, before any coroutine runs, then pushes queued changes,
 * pulls the snapshot and saves it in a launched coroutine. Example: if syncPush reports 2 changes
 * and two queued prices each return 1, the message shows 4.
 */
internal fun sync(scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, bridge: PlatformBridge, session: UserSession) {
    var state by holder
    state = state.copy(loading = true, error = null, syncMessage = "Синхронизация…")
    scope.launch {
        try {
            // Changes kept from failed pushes go up before the pull, so the snapshot that then
            // replaces storage and memory holds them; on failure both stay as they were. Kept
            // prices go through setGamePrice, which sends a removed price as an explicit null.
            val pending = bridge.readPendingChanges()
            // Queued plays go up in one batch. Each queued user_games entry goes through its own
            // setGamePrice call, and the results are summed into the change count.
            val changes = client.syncPush(session.token, pending.filter { it.entity == "plays" }) +
                pending.filter { it.entity == "user_games" }.sumOf { client.setGamePrice(session.token, it.game_id ?: 0, it.status.orEmpty(), it.my_price, it.updated_at.orEmpty()) }
            // Pending storage is read again and only the pushed entries are removed, by equality,
            // so a change queued by another coroutine during the push survives.
            bridge.savePendingChanges(bridge.readPendingChanges() - pending.toSet())
            val snapshot = client.librarySnapshot(session.token)
            // The snapshot is saved before state is replaced, so a failure after the pull still
            // leaves storage consistent with the server.
            bridge.saveLibrary(snapshot)
            // Instant.toString gives an ISO-8601 timestamp, which is both stored and shown as the
            // last sync time.
            val syncedAt = Clock.System.now().toString()
            bridge.saveLastSyncAt(syncedAt)
            state = state.copy(games = snapshot.games, plays = snapshot.plays, loading = false, syncMessage = "Синхронизировано · изменений: $changes", lastSyncAt = syncedAt)
        } catch (e: Throwable) {
            // Any failure in push, pull or save lands here. The offline message appears only when
            // games are already in memory; otherwise no sync message is shown.
            state = state.copy(
                loading = false,
                error = e.userMessage(),
                syncMessage = if (state.games.isNotEmpty()) "Офлайн · сохранённые данные" else null,
            )
        }
    }
}

/**
 * Starts a timed party for a game; at most one party can be active, and a second call while one is
 * running does nothing.
 */
internal fun startParty(bridge: PlatformBridge, holder: MutableState<UiState>, game: Game) {
    var state by holder
    if (state.activeParty != null) return
    // A game not yet in the library is added with a null status, so a party can run for a game
    // outside the collection.
    val games = if (state.games.any { it.id == game.id }) state.games else state.games + game.copy(status = null)
    val party = ActiveParty(game.id, Clock.System.now().toString())
    // The party and the library are both persisted, so an app restart restores the running party
    // and the added game.
    bridge.saveActiveParty(party)
    state = state.copy(games = games, activeParty = party)
    bridge.saveLibrary(LibrarySnapshot(games, state.plays))
}

/**
 * Records a finished party as a play, locally first and then on the server when a session exists.
 */
internal fun finishParty(bridge: PlatformBridge, scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, game: Game, party: ActiveParty, finishedAt: String, won: Boolean) {
    var state by holder
    // Equality with the current active party makes a stale or repeated finish a no-op, so one
    // party yields one play.
    if (state.activeParty != party) return
    // Formats the 32-character token as a UUID.
    val id = bridge.newToken().let { "${it.substring(0, 8)}-${it.substring(8, 12)}-${it.substring(12, 16)}-${it.substring(16, 20)}-${it.substring(20, 32)}" }
    val duration = finishedPartyDurationMinutes(party.startedAt, finishedAt)
    val play = Play(id, game.id, party.startedAt, duration, won)
    // Unlike startParty, a missing game is added with the status it was passed with.
    val games = if (state.games.any { it.id == game.id }) state.games else state.games + game
    val plays = state.plays + play
    bridge.saveActiveParty(null)
    // The local-mode message is set only without a session; otherwise the current sync message is
    // kept.
    state = state.copy(games = games, plays = plays, activeParty = null, syncMessage = if (state.session == null) "Локальный режим" else state.syncMessage)
    // The play is stored locally whether or not there is a session. If the push below fails,
    // the play stays local, the error is shown and the next sync pushes it.
    bridge.saveLibrary(LibrarySnapshot(games, plays))
    state.session?.let { session ->
        val change = SyncChange("plays", id, game.id, played_at = party.startedAt, duration_minutes = duration, won = won, updated_at = finishedAt)
        scope.launch {
            try {
                client.syncPush(session.token, listOf(change))
                sync(scope, holder, client, bridge, session)
            } catch (e: Throwable) {
                // The change is appended to a fresh read of pending storage, and it keeps the
                // play's id, so the next sync pushes the same play.
                bridge.savePendingChanges(bridge.readPendingChanges() + change)
                state = state.copy(error = e.userMessage())
            }
        }
    }
}

/**
 * Changes a game's collection status. Without a session, only guest mode may act, and it does so
 * locally.
 */
internal fun setGameStatus(bridge: PlatformBridge, scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, game: Game, status: String) {
    var state by holder
    val session = state.session
    if (session == null) {
        if (!state.guest) return
        // upsertLocalGame merges the game with its new status into the local snapshot, which is
        // then shown and saved.
        val snapshot = LibrarySnapshot(state.games, state.plays).upsertLocalGame(game.copy(status = status))
        state = state.copy(games = snapshot.games, syncMessage = "Локальный режим")
        bridge.saveLibrary(snapshot)
        return
    }
    // With a session, nothing changes locally before the push; the library on screen updates only
    // when the following sync pulls the snapshot.
    scope.launch {
        try {
            client.syncPush(session.token, listOf(SyncChange("user_games", game_id = game.id, status = status, updated_at = Clock.System.now().toString())))
            sync(scope, holder, client, bridge, session)
        } catch (e: Throwable) {
            state = state.copy(error = e.userMessage())
        }
    }
}

/**
 * Sets or removes (null) the user's price for a game. This works in guest mode and with a session.
 */
internal fun setGamePrice(bridge: PlatformBridge, scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, game: Game, price: Int?) {
    var state by holder
    val session = state.session
    if (session == null && !state.guest) return
    // A game with no status is not in the collection, so it has no price to set and the call
    // returns.
    val status = game.status ?: return
    val updatedGame = game.copy(my_price = price)
    // The local change comes first. If the server call fails, the new price stays local, the
    // error is shown and the next sync pushes it.
    val games = state.games.map { candidate -> if (candidate.id == game.id) updatedGame else candidate }
    state = state.copy(games = games, syncMessage = if (session == null) "Локальный режим" else state.syncMessage)
    bridge.saveLibrary(LibrarySnapshot(games, state.plays))
    session?.let {
        // One timestamp serves both the server call and the queued fallback, so a retried change
        // carries the time of the original edit.
        val updatedAt = Clock.System.now().toString()
        scope.launch {
            try {
                client.setGamePrice(session.token, game.id, status, price, updatedAt)
                sync(scope, holder, client, bridge, session)
            } catch (e: Throwable) {
                bridge.savePendingChanges(bridge.readPendingChanges() + SyncChange("user_games", game_id = game.id, status = status, my_price = price, updated_at = updatedAt))
                state = state.copy(error = e.userMessage())
            }
        }
    }
}

/**
 * Removes a game from the collection. A guest's local copy keeps the game with a null status,
 * while a session pushes a deleted change carrying the current status.
 */
internal fun deleteGame(bridge: PlatformBridge, scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, game: Game) {
    var state by holder
    val session = state.session
    if (session == null) {
        if (!state.guest) return
        val snapshot = LibrarySnapshot(state.games, state.plays).upsertLocalGame(game.copy(status = null))
        state = state.copy(games = snapshot.games, syncMessage = "Локальный режим")
        bridge.saveLibrary(snapshot)
        return
    }
    scope.launch {
        try {
            // The deleted flag marks the removal, and the following sync's snapshot drops the game
            // from memory and storage.
            client.syncPush(session.token, listOf(SyncChange("user_games", game_id = game.id, status = game.status, updated_at = Clock.System.now().toString(), deleted = true)))
            sync(scope, holder, client, bridge, session)
        } catch (e: Throwable) {
            state = state.copy(error = e.userMessage())
        }
    }
}

/**
 * Deletes a recorded play. An unknown id returns before any work is done.
 */
internal fun deletePlay(bridge: PlatformBridge, scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, playId: String) {
    var state by holder
    val play = state.plays.firstOrNull { it.id == playId } ?: return
    // With a session, the deletion is pushed as a deleted play change, and the return below keeps
    // the local-removal path for guests only.
    state.session?.let { session ->
        scope.launch {
            try {
                client.syncPush(
                    session.token,
                    listOf(
                        SyncChange(
                            "plays",
                            play.id,
                            play.gameId,
                            played_at = play.playedAt,
                            duration_minutes = play.durationMinutes,
                            won = play.won,
                            updated_at = Clock.System.now().toString(),
                            deleted = true,
                        ),
                    ),
                )
                sync(scope, holder, client, bridge, session)
            } catch (e: Throwable) {
                state = state.copy(error = e.userMessage())
            }
        }
        return
    }
    if (!state.guest) return
    // removeLocalPlay drops the play from the local snapshot, which is then shown and saved.
    val snapshot = LibrarySnapshot(state.games, state.plays).removeLocalPlay(playId)
    state = state.copy(plays = snapshot.plays, syncMessage = "Локальный режим")
    bridge.saveLibrary(snapshot)
}

/**
 * Deletes the account on the server and signs out locally. Without a session the call does
 * nothing.
 */
internal fun deleteAccount(scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, bridge: PlatformBridge) {
    var state by holder
    val session = state.session ?: return
    scope.launch {
        try {
            client.deleteAccount(session.token)
        } catch (e: Throwable) {
            state = state.copy(error = e.userMessage())
            // On failure the session and state stay as they were, and only the error is shown.
            return@launch
        }
        bridge.clearSession()
        state = UiState()
    }
}

internal fun exportLibrary(bridge: PlatformBridge, holder: MutableState<UiState>) {
    var state by holder
    // The snapshot is encoded to text, turned into UTF-8 bytes, Base64-encoded and handed to
    // openUrl as a data URL typed as JSON.
    bridge.openUrl("data:application/json;base64," + Base64.encode(encodeLibrarySnapshot(LibrarySnapshot(state.games, state.plays)).encodeToByteArray()))
}

/**
 * Replaces the library with an imported snapshot: directly for guests, or through the server for a
 * session.
 */
internal fun importLibrary(bridge: PlatformBridge, scope: CoroutineScope, holder: MutableState<UiState>, client: ApiClient, snapshot: LibrarySnapshot) {
    var state by holder
    val session = state.session
    if (session == null) {
        if (!state.guest) return
        // A guest import overwrites the stored and shown library wholesale; nothing is merged.
        bridge.saveLibrary(snapshot)
        state = state.copy(games = snapshot.games, plays = snapshot.plays, syncMessage = "Локальный режим")
        return
    }
    val updatedAt = Clock.System.now().toString()
    // Every imported game and play becomes one change with a shared timestamp, all pushed in a
    // single call.
    val changes = snapshot.games.map { game -> SyncChange("user_games", game_id = game.id, status = game.status, updated_at = updatedAt) } +
        snapshot.plays.map { play -> SyncChange("plays", play.id, play.gameId, played_at = play.playedAt, duration_minutes = play.durationMinutes, won = play.won, updated_at = updatedAt) }
    scope.launch {
        try {
            client.syncPush(session.token, changes)
        } catch (e: Throwable) {
            state = state.copy(error = e.userMessage())
            return@launch
        }
        // The sync runs only after a successful push, so imported data reaches the screen through
        // the pulled snapshot.
        sync(scope, holder, client, bridge, session)
    }
}

/**
 * Persists the guest flag first, then switches the in-memory state through asGuest.
 */
internal fun enterGuestMode(bridge: PlatformBridge, holder: MutableState<UiState>) {
    var state by holder
    bridge.saveGuestMode(true)
    state = state.asGuest()
}

internal fun startGoogleLogin(bridge: PlatformBridge, holder: MutableState<UiState>, oauth: OAuthFlow) {
    var state by holder
    // Guest mode is turned off in storage before the OAuth flow opens.
    bridge.saveGuestMode(false)
    state = state.startingGoogleLogin()
    try {
        oauth.start()
    } catch (error: Throwable) {
        // If the flow cannot start, busy is cleared so the buttons work again, and the error is
        // shown.
        state = state.copy(busy = false, error = error.userMessage())
    }
}

/**
 * Login screen with the app icon, feature list, Google and guest buttons, any error, and build
 * info pinned to the bottom.
 */
@Composable
private fun LoginScreen(
    state: UiState,
    onGoogle: () -> Unit,
    onGuest: () -> Unit,
    onCallback: () -> Unit,
) {
    // Polls for a completed OAuth redirect while the login screen is shown.
    LaunchedEffect(Unit) {
        // Calls onCallback at once and then every 500 ms until the screen leaves the composition,
        // which cancels the loop. The lambda captured here reads state through the holder, so it
        // always sees the current state.
        while (true) {
            onCallback()
            delay(500L)
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Weight makes the scrolling content take all free height, which keeps the build info row
        // at the bottom; scrolling keeps the content reachable on short screens.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(Insets.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Caps the content at 420 dp wide on large screens while filling narrower ones.
            Column(
                Modifier.widthIn(max = 420.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(Res.drawable.app_icon),
                    contentDescription = "Игротека",
                    modifier = Modifier.size(112.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.height(Insets.sm))
                Text("Игротека", style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(Insets.xxs))
                Text(
                    "Коллекция настолок всегда под рукой",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(Insets.lg))
                LoginFeature(Icons.Outlined.Style, "180к+ игр в каталоге")
                LoginFeature(Icons.Outlined.Insights, "Учёт партий")
                LoginFeature(Icons.Outlined.Handyman, "Инструментарий для игр")
                LoginFeature(Icons.Outlined.Storefront, "Анонсы издательств")
                Spacer(Modifier.height(Insets.lg))
                // While busy, the button shows a loading label and indicator and ignores clicks.
                AppButton(
                    text = if (state.busy) "Открываем Google…" else "Войти через Google",
                    onClick = onGoogle,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.busy,
                    loading = state.busy,
                    icon = Icons.AutoMirrored.Filled.Login,
                )
                Spacer(Modifier.height(Insets.sm))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    HorizontalDivider(
                        Modifier.weight(1f).padding(horizontal = Insets.sm),
                        color = AppPalette.border,
                    )
                    Text("или", style = MaterialTheme.typography.bodySmall)
                    HorizontalDivider(
                        Modifier.weight(1f).padding(horizontal = Insets.sm),
                        color = AppPalette.border,
                    )
                }
                AppButton(
                    text = if (state.busy) "Пожалуйста, подождите…" else "Продолжить как гость",
                    onClick = onGuest,
                    modifier = Modifier.fillMaxWidth(),
                    variant = AppButtonVariant.Text,
                    enabled = !state.busy,
                )
                // Errors from OAuth start, OAuth completion or token login appear under the
                // buttons.
                state.error?.let { error ->
                    Spacer(Modifier.height(Insets.md))
                    LoginError(error)
                }
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Insets.lg, vertical = Insets.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Build labels use labelSmall reduced to 85% of its font size.
            Text(BuildInfo.VERSION, style = MaterialTheme.typography.labelSmall.copy(fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.85))
            // The weighted spacer pushes the hash to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                "#${BuildInfo.HASH}",
                style = MaterialTheme.typography.labelSmall.copy(fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.85),
                textAlign = TextAlign.End,
            )
        }
    }
}

/**
 * One feature row: a decorative icon tinted with the accent colour and a label kept to one line,
 * cut with an ellipsis.
 */
@Composable
private fun LoginFeature(icon: ImageVector, label: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = Insets.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = AppPalette.accent,
        )
        Spacer(Modifier.width(Insets.sm))
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}

/**
 * Error banner in the theme's error-container colours with an outlined error icon.
 */
@Composable
private fun LoginError(message: String) {
    val colors = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(Radii.md), color = colors.errorContainer) {
        Row(Modifier.padding(Insets.sm), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Outlined.ErrorOutline,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.onErrorContainer,
            )
            Spacer(Modifier.width(Insets.sm))
            Text(message, color = colors.onErrorContainer)
        }
    }
}

/**
 * Falls back to a generic message when the exception has no message, so every error path has text
 * to show.
 */
internal fun Throwable.userMessage(): String = message ?: "Не удалось выполнить запрос"
