/*
 * Shows a stored list of integer counters and lets the user change, reset, add and delete them.
 * All state lives in remembered Compose values inside CountersScreen. Every change goes through
 * the local save function, which replaces the in-memory list and writes it through
 * platform.saveCounters, so the cards and storage change together. The list is read from
 * platform.readCounters only when the screen first enters composition. Two dialogs are driven by
 * state: showAddDialog opens the add form, and a non-null deleteCounterId, set by a long press on
 * a card, opens the delete confirmation.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppCard
import designsystem.components.AppEmptyState
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTextField
import designsystem.components.AppTopBar
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

/**
 * Экран счётчиков – список карточек: имя, крупное значение, кнопки −1 / +1 и сброса.
 *
 * Кнопка сброса активна только когда значение отличается от начального.
 * Долгое нажатие на карточку предлагает удалить счётчик.
 * Добавление – кнопка на всю ширину под списком, открывает диалог с названием
 * и начальным значением.
 */
@Composable
fun CountersScreen(onBack: () -> Unit, platform: PlatformBridge) {
    // Computed once by remember, so later recompositions keep the in-memory list rather than
    // re-reading storage. A null from readCounters is treated as no counters.
    var counters by remember { mutableStateOf(platform.readCounters() ?: emptyList()) }
    // Seeded one above the largest loaded id: ids 1, 4 and 2 give 5, and an empty list gives 1. It
    // only grows afterwards, so deleting the newest counter does not free its id while the screen
    // stays composed.
    var nextId by remember { mutableIntStateOf((counters.maxOfOrNull { it.id } ?: 0) + 1) }
    var showAddDialog by remember { mutableStateOf(false) }
    // Add-form fields. The bottom button resets them to "" and "0" before opening the dialog.
    var nameInput by remember { mutableStateOf("") }
    var startInput by remember { mutableStateOf("0") }
    // Id of the counter waiting for delete confirmation. Null means the delete dialog is hidden.
    var deleteCounterId by remember { mutableStateOf<Int?>(null) }

    // Assigning counters triggers recomposition with the new list, and the same list is then
    // persisted. This makes it the single write path used by change, reset, add and delete.
    fun save(list: List<CounterRecord>) {
        counters = list
        platform.saveCounters(list)
    }

    // Builds a new list in which only the matching counter gets delta added. For example, a value
    // of 20 with delta -1 becomes 19. There is no lower bound, so values can go below zero.
    fun change(id: Int, delta: Int) {
        save(counters.map {
            if (it.id == id) it.copy(value = it.value + delta) else it
        })
    }

    // Верхняя панель и список – то, что прокручивается; под ним зафиксирована
    // кнопка добавления – на всю ширину экрана, всегда доступна.
    Column(
        modifier = Modifier.fillMaxSize().background(AppPalette.background),
    ) {
        // weight(1f) gives the list all the height left after the bottom button, so the button
        // stays pinned below the scrolling content.
        AppScreenLazyColumn(
            modifier = Modifier.weight(1f),
        ) {
            item {
                AppTopBar(
                    title = "Счётчики",
                    navigation = {
                        AppIconButton(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onBack)
                    },
                )
            }

            // With no counters, an empty state replaces the cards. Its action opens the add dialog
            // directly, and the bottom button is still shown below it.
            if (counters.isEmpty()) {
                item {
                    AppEmptyState(
                        title = "Счётчиков нет. Добавь первый!",
                        message = "Значения сохраняются между запусками на этом устройстве.",
                        actionLabel = "Добавить счётчик",
                        onAction = { showAddDialog = true },
                    )
                }
            } else {
                // Keying items by id ties each card's composition, including its gesture handler,
                // to one counter when others are removed. For this to work, ids must be unique.
                items(counters, key = { it.id }) { counter ->
                    // Одна карточка счётчика: имя сверху одной строкой (уезжающее в «...»),
                    // под ним в ряд большая цифра и кнопки смены значения и сброса.
                    AppCard {
                        Column(
                            modifier = Modifier
                                .pointerInput(counter.id) {
                                    // Restarting pointerInput on counter.id keeps the long press
                                    // bound to the right counter. The long press only records the
                                    // id; the deletion itself happens in the confirmation dialog
                                    // further down.
                                    detectTapGestures(onLongPress = { deleteCounterId = counter.id })
                                }
                                .padding(Insets.md),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = counter.name,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Ряд, единый для цифры и кнопок: значение занимает свободное
                            // место, всё выровнено по центру по вертикали.
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(top = Insets.xs),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                // weight(1f) lets the number take all spare width in the row,
                                // which pushes the three buttons to the right edge.
                                Text(
                                    text = counter.value.toString(),
                                    style = MaterialTheme.typography.headlineLarge,
                                    modifier = Modifier.weight(1f),
                                )
                            AppIconButton(
                                icon = Icons.Default.Remove,
                                contentDescription = "−1",
                                onClick = { change(counter.id, -1) },
                            )
                            AppIconButton(
                                icon = Icons.Default.Add,
                                contentDescription = "+1",
                                onClick = { change(counter.id, +1) },
                                modifier = Modifier.padding(start = Insets.xs),
                            )
                            // Restores the counter's value to its initialValue and saves the
                            // result. The button is disabled while the two are already equal, so a
                            // reset never rewrites an unchanged list.
                            AppIconButton(
                                icon = Icons.Default.RestartAlt,
                                contentDescription = "Сброс",
                                onClick = {
                                    save(counters.map {
                                        if (it.id == counter.id) it.copy(value = it.initialValue) else it
                                    })
                                },
                                enabled = counter.value != counter.initialValue,
                            )
                            }
                        }
                    }
                }
                // Отступ после последней карточки.
                item { Spacer(Modifier.height(Insets.xl)) }
            }
        }

        // Прилипшая к низу кнопка добавления на всю ширину.
        AppButton(
            text = "Добавить счётчик",
            icon = Icons.Default.Add,
            onClick = {
                nameInput = ""
                startInput = "0"
                showAddDialog = true
            },
            modifier = Modifier.fillMaxWidth().padding(Insets.md),
        )
    }

    // The add form stays open until it is confirmed, cancelled or dismissed from outside. Every
    // exit path sets showAddDialog back to false.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            title = { Text("Новый счётчик") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(Insets.sm)) {
                    // The name is cut to 60 characters as it is typed, so the stored name never
                    // exceeds that length. Surrounding spaces are trimmed only on confirm.
                    AppTextField(
                        value = nameInput,
                        onValueChange = { nameInput = it.take(60) },
                        label = "Название (напр. «Жизни»)",
                    )
                    // Keeps digits plus a '-' only at index 0, then at most 9 characters. For
                    // example, "-12a3" becomes "-123" and "1-2" becomes "12". Nine characters
                    // always fit in Int range, so toIntOrNull fails only on empty text or a lone
                    // "-". That failure keeps the confirm button disabled.
                    AppTextField(
                        value = startInput,
                        onValueChange = { value ->
                            // Только цифры; минус допускается лишь первым символом.
                            startInput = value.filterIndexed { index, c -> c.isDigit() || c == '-' && index == 0 }.take(9)
                        },
                        label = "Начальное значение",
                        hint = "Например, 20",
                    )
                }
            },
            confirmButton = {
                AppButton(
                    text = "Добавить",
                    enabled = nameInput.isNotBlank() && startInput.toIntOrNull() != null,
                    onClick = {
                        val name = nameInput.trim()
                        val start = startInput.toIntOrNull()
                        if (name.isNotEmpty() && start != null) {
                            // start is passed for both numeric arguments, and the record is
                            // appended, so the new card appears at the end of the list. The name
                            // and number checks are repeated here even though the button's enabled
                            // state already requires them.
                            save(counters + CounterRecord(nextId, name, start, start))
                            // Incremented only after a successful add, so the next counter gets an
                            // unused id.
                            nextId++
                        }
                        showAddDialog = false
                    },
                )
            },
            dismissButton = {
                AppButton(
                    text = "Отмена",
                    onClick = { showAddDialog = false },
                    variant = AppButtonVariant.Text,
                )
            },
            shape = RoundedCornerShape(Radii.xl),
            containerColor = AppPalette.elevated,
        )
    }

    // The dialog shows only while the stored id still matches a counter. If no counter has that
    // id, nothing is shown and deleteCounterId keeps its value.
    deleteCounterId?.let { targetId ->
        val target = counters.firstOrNull { it.id == targetId }
        if (target != null) {
            // Confirm removes every counter with that id, saves the list, then clears the id to
            // close the dialog. Cancel and outside dismissal only clear the id.
            AlertDialog(
                onDismissRequest = { deleteCounterId = null },
                title = { Text("Удалить счётчик «${target.name}»?") },
                text = { Text("История счётчика сохраняться не будет.") },
                confirmButton = {
                    AppButton(
                        text = "Удалить",
                        onClick = {
                            save(counters.filterNot { it.id == targetId })
                            deleteCounterId = null
                        },
                    )
                },
                dismissButton = {
                    AppButton(
                        text = "Отмена",
                        onClick = { deleteCounterId = null },
                        variant = AppButtonVariant.Text,
                    )
                },
                shape = RoundedCornerShape(Radii.xl),
                containerColor = AppPalette.elevated,
            )
        }
    }
}
