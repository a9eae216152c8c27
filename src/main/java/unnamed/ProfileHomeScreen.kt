/*
 * Builds the profile screen as one scrolling column: a header, the account card, the sync status,
 * a delete-account button for signed-in users, the import and export actions, and an about
 * section. Callers pass in a ProfileUi snapshot and callbacks. The only state the screen holds is
 * which confirmation dialog is open. Logout and account deletion both go through that state: the
 * button sets it, and the dialog's confirm clears it before calling onLogout or onDeleteAccount.
 * Sync, login, import, export, privacy and the update callbacks are handed straight to child
 * composables.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Smartphone
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import designsystem.components.AppActionTile
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppCard
import designsystem.components.AppDialog
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppStatusCard
import designsystem.components.appClickable
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

@Composable
fun ProfileHomeScreen(
    ui: ProfileUi,
    onSync: () -> Unit,
    onImport: () -> Unit,
    onExport: () -> Unit,
    onPrivacy: () -> Unit,
    onLogin: () -> Unit,
    onLogout: () -> Unit,
    onDeleteAccount: () -> Unit,
    onStartUpdate: () -> Unit,
    onCompleteUpdate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null value means no dialog is shown. Plain remember keeps the value across recompositions
    // only, not across activity recreation.
    var confirmation by remember { mutableStateOf<ProfileConfirmation?>(null) }
    AppScreenLazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(AppPalette.background),
        Insets.md,
    ) {
        item {
            AppScreenHeader(
                title = "Профиль",
                subtitle = "Аккаунт, синхронизация, данные и сведения о приложении",
            )
        }

        item {
            // onLogout is non-null only when signed in, and the card uses that to choose between
            // the logout and login icons. The logout icon opens the confirmation dialog rather
            // than calling onLogout.
            ProfileAccountCard(
                ui = ui,
                onLogout = if (ui.loggedIn) { { confirmation = ProfileConfirmation.Logout } } else null,
                onLogin = onLogin,
            )
        }

        item {
            ProfileSyncStatus(ui = ui, onSync = onSync)
        }

        // For guests this item is left out entirely, so the list has one item fewer.
        if (ui.loggedIn) {
            item {
                AppButton(
                    text = "Удалить аккаунт",
                    onClick = { confirmation = ProfileConfirmation.DeleteAccount },
                    modifier = Modifier.fillMaxWidth(),
                    variant = AppButtonVariant.Destructive,
                    icon = Icons.Outlined.DeleteForever,
                )
            }
        }

        item {
            ProfileSection(title = "Данные") {
                // Both tiles call their callbacks directly with no confirmation step.
                ProfileActionTile("Импорт JSON", Icons.Outlined.Upload, onImport)
                ProfileActionTile("Экспорт JSON", Icons.Outlined.Download, onExport)
            }
        }

        item {
            ProfileSection(title = "О приложении") {
                Column(modifier = Modifier.padding(bottom = Insets.xs)) {
                    // Version and build hash come straight from ui and are shown exactly as given.
                    Text("Игротека · версия ${ui.version}", style = MaterialTheme.typography.bodySmall)
                    Text("Build hash: ${ui.buildHash}", style = MaterialTheme.typography.bodySmall)
                }
                // The update state and both update callbacks are passed through unchanged to
                // ProfileUpdate.
                ProfileUpdate(ui.appUpdate, onStartUpdate, onCompleteUpdate)
                // The vertical padding sits after appClickable in the modifier chain, so the tap
                // area includes it.
                Text(
                    text = "Политика конфиденциальности",
                    modifier = Modifier.appClickable(onClick = onPrivacy).padding(vertical = Insets.sm),
                    color = AppPalette.accent,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }

    // The dialog is drawn after the list, outside it, so it is not one of the lazy items.
    when (confirmation) {
        // Confirm clears the state before calling onLogout, so the dialog is gone on the next
        // composition whatever the callback does. Dismiss only clears it.
        ProfileConfirmation.Logout -> AppDialog(
            title = "Выйти?",
            message = "Локальные данные на устройстве будут стёрты. Коллекция остаётся на сервере и вернётся при повторном входе.",
            confirmText = "Выйти",
            onConfirm = {
                confirmation = null
                onLogout()
            },
            onDismiss = { confirmation = null },
        )
        ProfileConfirmation.DeleteAccount -> AppDialog(
            title = "Удалить аккаунт?",
            message = "Аккаунт, коллекция и партии будут безвозвратно удалены на сервере. Локальные данные, включая турниры, также будут стёрты на этом устройстве. Действие нельзя отменить.",
            confirmText = "Удалить аккаунт",
            onConfirm = {
                confirmation = null
                onDeleteAccount()
            },
            onDismiss = { confirmation = null },
        )
        // With no pending confirmation, nothing extra is drawn.
        null -> Unit
    }
}

@Composable
private fun ProfileAccountCard(ui: ProfileUi, onLogout: (() -> Unit)?, onLogin: () -> Unit) {
    // The name is trimmed, and an empty result falls back to the default, e.g. "  ab " gives "ab"
    // while "   " or null gives "Игрок". It is shown only when signed in.
    val accountName = ui.displayName?.trim()?.takeIf { it.isNotEmpty() } ?: "Игрок"
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar circle's diameter is twice Radii.xl.
            Surface(
                modifier = Modifier.size(Radii.xl * 2f),
                shape = CircleShape,
                color = AppPalette.accentMuted,
                contentColor = AppPalette.accent,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Person, contentDescription = null)
                }
            }
            // weight(1f) gives the text column all the leftover width, which pushes the icon
            // button to the row's end.
            Column(modifier = Modifier.padding(start = Insets.md).weight(1f)) {
                Text(
                    text = if (ui.loggedIn) accountName else "Гостевой режим",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = if (ui.loggedIn) "Google-аккаунт" else "Данные только на этом устройстве",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // This branch tests only whether a logout callback was passed. Signed-in state reaches
            // it only through the caller.
            if (onLogout != null) {
                AppIconButton(
                    icon = Icons.AutoMirrored.Outlined.Logout,
                    contentDescription = "Выйти",
                    onClick = onLogout,
                )
            } else {
                AppIconButton(
                    icon = Icons.AutoMirrored.Filled.Login,
                    contentDescription = "Войти через Google",
                    onClick = onLogin,
                )
            }
        }
    }
}

@Composable
private fun ProfileSyncStatus(ui: ProfileUi, onSync: () -> Unit) {
    // Guests never count as synced, even when there is no error.
    val synced = ui.loggedIn && !ui.hasSyncError
    // Synced wins over error. A guest with an error gets the warning colour, and a guest without
    // one gets the secondary text colour.
    val statusColor = when {
        synced -> AppPalette.success
        ui.hasSyncError -> AppPalette.warning
        else -> AppPalette.textSecondary
    }
    // The date is formatted only when a last sync time exists. Otherwise lastSync stays null,
    // which selects the messages without a date.
    val lastSync = ui.lastSyncAt?.let(::formatLocalPlayDate)
    AppStatusCard(
        title = when {
            // Syncing takes priority in the title only. During a retry after an error, the colour
            // and icon still show the error.
            ui.syncing -> "Синхронизация…"
            synced -> "Синхронизировано"
            ui.hasSyncError -> "Ошибка синхронизации"
            else -> "Локальный режим"
        },
        message = when {
            // The error branches come before the login checks. E.g. signed in with no error and no
            // lastSyncAt gives "Синхронизация ещё не выполнялась".
            ui.hasSyncError && lastSync != null -> "Последняя успешная: $lastSync"
            ui.hasSyncError -> "Данные сохранены. Повторите синхронизацию позже."
            ui.loggedIn && lastSync != null -> "Последняя синхронизация: $lastSync"
            ui.loggedIn -> "Синхронизация ещё не выполнялась"
            else -> "Войдите, чтобы синхронизировать данные"
        },
        color = statusColor,
        icon = when {
            synced -> Icons.Outlined.CheckCircle
            ui.hasSyncError -> Icons.Outlined.ErrorOutline
            else -> Icons.Outlined.Smartphone
        },
        action = {
            if (ui.loggedIn) {
                // Guests get no refresh button. While syncing is true the button is disabled, so
                // no new sync can be requested until it clears.
                AppIconButton(
                    icon = Icons.Default.Refresh,
                    contentDescription = "Обновить",
                    onClick = onSync,
                    enabled = !ui.syncing,
                )
            }
        },
    )
}

/**
 * Lays out a titled group whose children are spaced Insets.xs apart, with the title kept Insets.sm
 * above them.
 */
@Composable
private fun ProfileSection(title: String, content: @Composable () -> Unit) {
    Column {
        Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(bottom = Insets.sm))
        Column(verticalArrangement = Arrangement.spacedBy(Insets.xs)) { content() }
    }
}

/**
 * A thin wrapper that passes its arguments to AppActionTile unchanged.
 */
@Composable
private fun ProfileActionTile(title: String, icon: ImageVector, onClick: () -> Unit) {
    AppActionTile(title = title, icon = icon, onClick = onClick)
}

/**
 * Shows the screen's title and subtitle, with Insets.sm of space above.
 */
@Composable
private fun AppScreenHeader(title: String, subtitle: String) {
    Column(Modifier.padding(top = Insets.sm)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        Text(subtitle, style = MaterialTheme.typography.bodySmall)
    }
}
