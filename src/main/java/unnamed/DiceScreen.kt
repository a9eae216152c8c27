/*
 * Runs a dice-rolling screen: a palette row adds dice of each type to a table, where they can be
 * tapped to select, long-pressed to remove, dragged to move or dragged off to discard, and rolled
 * all at once or by selection. DiceScreen owns every piece of state and hands DiceTable plain
 * values plus callbacks; DiceTable positions each die from its fractional pose and forwards
 * gestures back up. A roll writes a new value and rollId first, then DieFace animates and reports
 * back, and only then is the value copied into settledValue. The total is shown only while every
 * die's settledRollId matches its current rollId.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import designsystem.components.AppButton
import designsystem.components.AppButtonVariant
import designsystem.components.AppIconButton
import designsystem.components.AppScreenLazyColumn
import designsystem.components.AppTopBar
import designsystem.components.appClickable
import designsystem.foundation.AppPalette
import designsystem.foundation.Insets
import designsystem.foundation.Radii

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Cap per die type, checked both in addDie and in the palette's enabled flag, so a seventh die of
 * one type is never added.
 */
private const val MaxDicePerType = 6

/**
 * Size of a die on the table; poses are scaled by the table size minus this, so a pose of 1 puts
 * the die flush with the far edge.
 */
private val TableDieSize = 60.dp

@Composable
fun DiceScreen(onBack: () -> Unit) {
    // Every die edit replaces this list with a new one, which is what triggers recomposition; the
    // dice are never mutated in place.
    val dice = remember { mutableStateOf(listOf<TableDie>()) }
    // Null hides the total and shows the table title instead.
    val sum = remember { mutableStateOf<Int?>(null) }
    val selectedIds = remember { mutableStateOf(setOf<Int>()) }
    // Ids grow monotonically and are never reused, so a removed die's id cannot collide with a new
    // one.
    val nextDieId = remember { mutableIntStateOf(1) }
    // Shared across all dice so each roll gets a distinct rollId; a finish report carrying an
    // older rollId can then be told apart from the current roll.
    val rollCounter = remember { mutableIntStateOf(0) }
    val popupDieId = remember { mutableStateOf<Int?>(null) }
    val draggingDieId = remember { mutableStateOf<Int?>(null) }
    // Marks the die that was just dropped so the tap that can follow a drag does not also toggle
    // its selection.
    val lastDraggedDieId = remember { mutableStateOf<Int?>(null) }
    // Pixel fallbacks used until the table's onSizeChanged first reports its real measured size.
    val tableWidth = remember { mutableIntStateOf(380) }
    val tableHeight = remember { mutableIntStateOf(300) }
    // Pose of each die while it is being dragged; cleared on drop or removal.
    val livePoses = remember { mutableMapOf<Int, DiePose>() }
    val density = LocalDensity.current

    // Keyed on the id, so each new drop restarts the 400 ms window, and the value is cleared once
    // the window ends.
    LaunchedEffect(lastDraggedDieId.value) {
        if (lastDraggedDieId.value != null) {
            delay(400)
            lastDraggedDieId.value = null
        }
    }

    // A new die invalidates the total and clears the selection, and it is placed away from
    // existing dice where freePose can manage it.
    fun addDie(type: DiceType) {
        if (dice.value.count { it.type == type } >= MaxDicePerType) return
        val pose = freePose(density, tableWidth.intValue, tableHeight.intValue, dice.value)
        dice.value = dice.value + TableDie(nextDieId.intValue, type, pose)
        sum.value = null
        nextDieId.intValue++
        selectedIds.value = emptySet()
    }

    // Recomputes the total from the remaining dice, so removing the only die still rolling can
    // bring back a total, and removing the last die gives null.
    fun removeDie(id: Int) {
        livePoses.remove(id)
        dice.value = dice.value.filter { it.id != id }
        sum.value = settledSum(dice.value)
        selectedIds.value = selectedIds.value - id
    }

    // Gives each die a fresh value in 1..sides, a new rollId, a 1000–3000 ms duration and a 0–240
    // ms start delay. The counter is bumped inside map, so ids rise in list order. The sum is left
    // as it was until onRollFinished settles every die.
    fun rollAll() {
        dice.value = dice.value.map { die ->
            rollCounter.intValue++
            die.copy(
                value = Random.nextInt(1, die.type.sides + 1),
                rollId = rollCounter.intValue,
                rollDurationMillis = Random.nextInt(1_000, 3_001),
                rollDelayMillis = Random.nextInt(0, 241),
            )
        }
        selectedIds.value = emptySet()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppPalette.background),
    ) {
        // The scrolling part takes the remaining height, which keeps the roll button pinned below
        // it.
        AppScreenLazyColumn(
            Modifier.weight(1f),
            Insets.md,
        ) {
            item {
                AppTopBar(
                    title = "Кубики",
                    navigation = {
                        AppIconButton(
                            onClick = onBack,
                            icon = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Назад",
                        )
                    },
                )
            }

            item {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(Insets.xs),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Palette dice pass value null, so DieFace shows the side count, and rollId
                    // stays 0, so they never animate.
                    DiceType.entries.forEach { type ->
                        val count = dice.value.count { it.type == type }
                        DieFace(
                            type = type,
                            value = null,
                            size = 52.dp,
                            modifier = Modifier.appClickable(
                                enabled = count < MaxDicePerType,
                                label = "Добавить ${type.name.lowercase()}",
                            ) { addDie(type) },
                        )
                    }
                }
            }

            item {
                DiceTable(
                    dice = dice.value,
                    selectedIds = selectedIds.value,
                    sum = sum.value,
                    draggingDieId = draggingDieId.value,
                    onSize = { w, h -> tableWidth.intValue = w; tableHeight.intValue = h },
                    onRollFinished = { id, rollId ->
                        val updated = dice.value.map { die ->
                            if (die.id == id && die.rollId == rollId) {
                                die.copy(settledValue = die.value, settledRollId = rollId)
                            } else {
                                die
                            }
                        }
                        dice.value = updated
                        settledSum(updated)?.let { sum.value = it }
                    },
                    onTap = { id ->
                        if (lastDraggedDieId.value != id && dice.value.any { it.id == id }) {
                            selectedIds.value = if (id in selectedIds.value) selectedIds.value - id else selectedIds.value + id
                        }
                    },
                    onLongPress = { id -> popupDieId.value = id },
                    onDragStart = { id -> draggingDieId.value = id },
                    onMove = { id, dragAmount ->
                        val die = dice.value.find { it.id == id }
                        if (die != null) {
                            val sizePx = with(density) { TableDieSize.toPx() }
                            val maxX = (tableWidth.intValue - sizePx).coerceAtLeast(1f)
                            val maxY = (tableHeight.intValue - sizePx).coerceAtLeast(1f)
                            // The live pose takes precedence over the stored pose while a drag is
                            // in progress.
                            val base = livePoses[id] ?: die.pose
                            val updated = base.copy(
                                x = (base.x + dragAmount.x / maxX).coerceIn(-2f, 3f),
                                y = (base.y + dragAmount.y / maxY).coerceIn(-2f, 3f),
                            )
                            livePoses[id] = updated
                            dice.value = dice.value.map {
                                if (it.id == id) it.copy(pose = updated) else it
                            }
                        }
                    },
                    onDrop = { id ->
                        draggingDieId.value = null
                        lastDraggedDieId.value = id
                        val die = dice.value.find { it.id == id }
                        if (die != null) {
                            // Converts the fractional pose back to the die's centre in pixels.
                            // Example: width 300, die 60, x 1.1 gives 264 + 30 = 294, inside, so
                            // the die is kept and clamped to x 1. With x 1.3 the centre is 342,
                            // past 300, so the die is removed.
                            val committed = livePoses.remove(id) ?: die.pose
                            val sizePx = with(density) { TableDieSize.toPx() }
                            val maxX = (tableWidth.intValue - sizePx).coerceAtLeast(1f)
                            val maxY = (tableHeight.intValue - sizePx).coerceAtLeast(1f)
                            val cx = committed.x * maxX + sizePx / 2
                            val cy = committed.y * maxY + sizePx / 2
                            // A die dropped with its centre off the table is removed.
                            if (cx < 0 || cx > tableWidth.intValue || cy < 0 || cy > tableHeight.intValue) {
                                removeDie(id)
                            } else {
                                dice.value = dice.value.map { candidate ->
                                    if (candidate.id != id) {
                                        candidate
                                    } else {
                                        // Clamps the kept die back into 0..1 so a die left partly
                                        // outside snaps fully onto the table.
                                        candidate.copy(pose = committed.copy(x = committed.x.coerceIn(0f, 1f), y = committed.y.coerceIn(0f, 1f)))
                                    }
                                }
                            }
                        }
                    },
                )
            }

            item { Spacer(Modifier.height(Insets.xs)) }
        }

        // The label and the action both follow the selection: with a selection only the selected
        // dice are rerolled, otherwise every die is rolled.
        AppButton(
            text = when {
                selectedIds.value.isNotEmpty() -> "Перебросить ${selectedIds.value.size}"
                dice.value.isNotEmpty() -> "Бросить ${dice.value.size}"
                else -> "Бросить"
            },
            onClick = {
                if (selectedIds.value.isEmpty()) {
                    rollAll()
                } else {
                    // Same roll recipe as rollAll, but limited to the selected dice; unselected
                    // dice keep their rollId and stay settled.
                    dice.value = dice.value.map { die ->
                        if (die.id in selectedIds.value) {
                            rollCounter.intValue++
                            die.copy(
                                value = Random.nextInt(1, die.type.sides + 1),
                                rollId = rollCounter.intValue,
                                rollDurationMillis = Random.nextInt(1_000, 3_001),
                                rollDelayMillis = Random.nextInt(0, 241),
                            )
                        } else {
                            die
                        }
                    }
                    selectedIds.value = emptySet()
                }
            },
            enabled = dice.value.isNotEmpty(),
            icon = Icons.Outlined.Casino,
            modifier = Modifier
                .fillMaxWidth()
                .padding(Insets.md),
        )
    }

    // If the long-pressed die has been removed in the meantime, no dialog is shown.
    popupDieId.value?.let { id ->
        val die = dice.value.find { it.id == id } ?: return@let
        AlertDialog(
            onDismissRequest = { popupDieId.value = null },
            title = { Text("Убрать ${die.type.name.lowercase()}?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(Insets.xs)) {
                    AppButton(text = "Убрать эту кость", onClick = { removeDie(id); popupDieId.value = null })
                    AppButton(
                        text = "Убрать все ${die.type.name.lowercase()} со стола",
                        variant = AppButtonVariant.Tonal,
                        onClick = {
                            val affected = dice.value.filter { it.type == die.type }.map { it.id }.toSet()
                            for (removed in affected) livePoses.remove(removed)
                            dice.value = dice.value.filter { it.type != die.type }
                            sum.value = settledSum(dice.value)
                            selectedIds.value = selectedIds.value - affected
                            popupDieId.value = null
                        },
                    )
                }
            },
            confirmButton = {},
            dismissButton = { AppButton(text = "Отмена", variant = AppButtonVariant.Text, onClick = { popupDieId.value = null }) },
        )
    }
}

/**
 * Lays out the table and its dice from fractional poses, using the measured pixel size of the
 * inner box. It reports that size upward and turns each die's gestures into id-based callbacks; it
 * holds no die state of its own.
 */
@Composable
private fun DiceTable(
    dice: List<TableDie>,
    selectedIds: Set<Int>,
    sum: Int?,
    draggingDieId: Int?,
    onSize: (Int, Int) -> Unit,
    onRollFinished: (Int, Int) -> Unit,
    onTap: (Int) -> Unit,
    onLongPress: (Int) -> Unit,
    onDragStart: (Int) -> Unit,
    onMove: (Int, Offset) -> Unit,
    onDrop: (Int) -> Unit,
) {
    val density = LocalDensity.current
    Surface(
        shape = RoundedCornerShape(Radii.xl),
        color = AppPalette.card,
        border = BorderStroke(1.dp, AppPalette.border),
    ) {
        Column(modifier = Modifier.height(300.dp).background(Brush.radialGradient(listOf(AppPalette.accentMuted, AppPalette.card, AppPalette.background)))) {
            Text(sum?.let { "Сумма: $it" } ?: "Стол кубиков", modifier = Modifier.padding(Insets.md), style = MaterialTheme.typography.titleLarge)
            // The measured size reported here is what addDie, onMove and onDrop scale poses
            // against, and it matches the widthPx and heightPx used for layout below.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f).onSizeChanged { onSize(it.width, it.height) }) {
                val widthPx = constraints.maxWidth.toFloat()
                val heightPx = constraints.maxHeight.toFloat()
                // Faint dot grid at 24 dp spacing, started half a step in so the dots sit evenly
                // between the edges.
                Canvas(Modifier.fillMaxSize()) {
                    val spacing = 24.dp.toPx()
                    var row = spacing / 2
                    while (row < size.height) {
                        var column = spacing / 2
                        while (column < size.width) {
                            drawCircle(AppPalette.textPrimary.copy(alpha = 0.04f), radius = 1f, center = Offset(column, row))
                            column += spacing
                        }
                        row += spacing
                    }
                }
                if (dice.isEmpty()) Text("Тапни кубик выше — он упадёт на стол", modifier = Modifier.align(Alignment.Center).padding(Insets.md), color = AppPalette.textSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                dice.forEach { die ->
                    key(die.id) {
                        // Pose 0..1 maps onto the free travel range, so the die's top-left corner
                        // goes from 0 to tableSize − dieSize.
                        val x = with(density) { (die.pose.x * (widthPx - TableDieSize.toPx())).toDp() }
                        val y = with(density) { (die.pose.y * (heightPx - TableDieSize.toPx())).toDp() }
                        val selected = die.id in selectedIds
                        val isDragging = draggingDieId == die.id
                        // Remembered per die snapshot, so the callback carries the rollId of the
                        // roll being animated.
                        val rollFinished = remember(die, onRollFinished) { { onRollFinished(die.id, die.rollId) } }
                        DieFace(
                            type = die.type,
                            value = die.value,
                            size = TableDieSize,
                            modifier = Modifier
                                .offset(x = x, y = y)
                                .alpha(if (isDragging) 0.2f else 1f)
                                .pointerInput(die.id, DiceTapHandler(onLongPress, die, onTap))
                                .pointerInput(die.id, DiceDragHandler(onDragStart, die, onDrop, onMove)),
                            restAngle = die.pose.angle,
                            selected = selected,
                            rollId = die.rollId,
                            rollDurationMillis = die.rollDurationMillis,
                            rollDelayMillis = die.rollDelayMillis,
                            previousValue = die.settledValue,
                            onRollFinished = rollFinished,
                        )
                        // While a die is dragged, its in-table copy is faded to 0.2 and an
                        // unclipped popup copy is drawn at the same offset, so the die stays
                        // visible when pulled beyond the table's bounds.
                        if (draggingDieId == die.id) {
                            Popup(
                                offset = IntOffset(with(density) { x.toPx() }.toInt(), with(density) { y.toPx() }.toInt()),
                                properties = PopupProperties(clippingEnabled = false),
                            ) {
                                DieFace(type = die.type, value = die.settledValue, size = TableDieSize, restAngle = die.pose.angle, selected = die.id in selectedIds)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one die shape with its number and runs the roll animation when rollId or value changes. A
 * rollId of 0 or less shows the value at once. Otherwise the previous value is shown first; after
 * the delay the die spins, the new number appears halfway through the duration, and onRollFinished
 * fires after both finish. If a newer roll restarts the effect, the older roll's callback is never
 * called.
 */
@Composable
private fun DieFace(
    type: DiceType,
    value: Int?,
    size: Dp,
    modifier: Modifier = Modifier,
    restAngle: Float = 0f,
    selected: Boolean = false,
    rollId: Int = 0,
    rollDurationMillis: Int = 900,
    rollDelayMillis: Int = 0,
    previousValue: Int? = value,
    onRollFinished: () -> Unit = {},
) {
    // Starts at 1 so a die composed at rest shows no spin.
    val progress = remember { Animatable(1f) }
    val displayedValue = remember { mutableStateOf(previousValue) }
    LaunchedEffect(rollId, value) {
        if (rollId <= 0) {
            progress.snapTo(1f)
            displayedValue.value = value
        } else {
            displayedValue.value = previousValue
            progress.snapTo(0f)
            delay(rollDelayMillis.toLong())
            // The number swaps at the midpoint of the spin; the join makes sure the swap has
            // happened before finish is reported.
            val numberSwitchJob = launch {
                delay(rollDurationMillis / 2L)
                displayedValue.value = value
            }
            progress.animateTo(1f, tween(rollDurationMillis, easing = FastOutSlowInEasing))
            numberSwitchJob.join()
            onRollFinished()
        }
    }
    Box(
        modifier = modifier
            .graphicsLayer {
                // Four full turns unwinding to the rest angle. Example: progress 0.5 gives
                // restAngle + 720°, and progress 1 gives exactly restAngle.
                rotationZ = restAngle + (1f - progress.value) * 1440f
                transformOrigin = dieRotationOrigin(type)
            }
            .size(size),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val path = diePath(type, this.size.width, this.size.height)
            val light = lerp(type.color, Color.White, 0.38f)
            val dark = lerp(type.color, Color.Black, 0.32f)
            // A black copy shifted 2 dp down at 25% alpha acts as the drop shadow; the gradient
            // body, a light inner rim and the outline are drawn on top of it.
            translate(top = 2.dp.toPx()) { drawPath(path, Color.Black.copy(alpha = 0.25f)) }
            drawPath(path, Brush.linearGradient(listOf(light, type.color, dark), start = Offset.Zero, end = Offset(this.size.width, this.size.height)))
            drawPath(path, lerp(type.color, Color.White, 0.60f).copy(alpha = 0.75f), style = Stroke(1.4.dp.toPx()))
            // The outline doubles as the selection marker, thicker and in the accent colour when
            // the die is selected.
            drawPath(path, if (selected) AppPalette.accent else lerp(type.color, Color.Black, 0.45f), style = Stroke(if (selected) 3.5.dp.toPx() else 1.8.dp.toPx()))
        }
        Text(
            text = displayedValue.value?.toString() ?: type.sides.toString(),
            color = if (type == DiceType.D6) Color(0xFF2B2419) else Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = if (size >= TableDieSize) {
                MaterialTheme.typography.titleLarge
            } else {
                MaterialTheme.typography.labelLarge
            },
        )
    }
}

/**
 * Spins the triangle around its centroid instead of its box centre so it does not wobble. It uses
 * the same 0.46·√2 height as diePath's D4. Example: height fraction 0.6505 and top 0.1747 give a
 * pivot y of 0.1747 + 0.6505·2/3 ≈ 0.608.
 */
private fun dieRotationOrigin(type: DiceType): TransformOrigin {
    if (type != DiceType.D4) return TransformOrigin.Center
    val fourRadius = 0.46f
    val fourHeight = fourRadius * sqrt(2.0).toFloat()
    val fourTop = (1f - fourHeight) / 2f
    return TransformOrigin(pivotFractionX = 0.5f, pivotFractionY = fourTop + fourHeight * 2f / 3f)
}

/**
 * Steps from a vertex toward a neighbour by at most 30% of that edge, so two rounded corners never
 * overlap on a short edge. The length floor of 1 prevents a division by zero when points coincide.
 */
private fun towardPoint(from: Offset, distance: Float, toward: Offset): Offset {
    val dx = toward.x - from.x
    val dy = toward.y - from.y
    val length = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
    val amount = distance.coerceAtMost(length * 0.30f)
    return Offset(from.x + dx / length * amount, from.y + dy / length * amount)
}

/**
 * Replaces each corner with a quadratic curve that uses the vertex as its control point, with a
 * radius of 7% of the smaller side. Example: on a 60 px box the curve starts and ends 4.2 px from
 * the corner along each edge.
 */
private fun roundedPolygon(width: Float, height: Float, points: List<Offset>): Path =
    Path().apply {
        val radius = (width.coerceAtMost(height) * 0.07f)
        points.forEachIndexed { i, vertex ->
            val prev = points[(i - 1 + points.size) % points.size]
            val next = points[(i + 1) % points.size]
            val start = towardPoint(vertex, radius, prev)
            val end = towardPoint(vertex, radius, next)
            if (i == 0) moveTo(start.x, start.y) else lineTo(start.x, start.y)
            quadraticTo(vertex.x, vertex.y, end.x, end.y)
        }
        close()
    }

/** Regular polygon with [sides] vertices, first vertex at [angle]. */
private fun regularPath(width: Float, height: Float, sides: Int, angle: Double = -kotlin.math.PI / 2): Path {
    // Vertices lie on an ellipse at 46% of the width and height around the centre, spaced evenly
    // from the start angle; the default −π/2 puts the first vertex at the top.
    val points = List(sides) { i ->
        val a = angle + 2 * Math.PI * i / sides
        Offset((width * (0.5 + 0.46 * cos(a))).toFloat(), (height * (0.5 + 0.46 * sin(a))).toFloat())
    }
    return roundedPolygon(width, height, points)
}

private fun diePath(type: DiceType, width: Float, height: Float): Path = when (type) {
    // Equilateral triangle: its height is 0.46·√2 of the box height and its width is that height ×
    // 2/√3. Example: 60 px gives a height of about 39.0 and a width of about 45.1, centred in the
    // box.
    DiceType.D4 -> {
        val fourRadius = 0.46f
        val fourHeight = height * fourRadius * sqrt(2.0).toFloat()
        val fourWidth = fourHeight * 2f / sqrt(3.0).toFloat()
        val left = (width - fourWidth) / 2f
        val top = (height - fourHeight) / 2f
        val bottom = top + fourHeight
        roundedPolygon(width, height, listOf(Offset(width * 0.5f, top), Offset(left + fourWidth, bottom), Offset(left, bottom)))
    }
    // D6 rides its flat edge so the face sits upright.
    DiceType.D6 -> regularPath(width, height, 4, angle = -3 * Math.PI / 4)
    DiceType.D8 -> regularPath(width, height, 6)
    DiceType.D10 -> regularPath(width, height, 4)
    DiceType.D12 -> regularPath(width, height, 10)
    DiceType.D20 -> regularPath(width, height, 6)
}

/**
 * Null for an empty table or while any die lacks a settled value for its current rollId; otherwise
 * the sum of the settled values.
 */
private fun settledSum(dice: List<TableDie>): Int? =
    dice.takeIf { it.isNotEmpty() && it.all { die -> die.settledValue != null && die.settledRollId == die.rollId } }?.sumOf { it.settledValue ?: 0 }

/**
 * Picks a random spot on the table at least 56dp clear of every existing die;
 * falls back to a plain random spot after 40 failed tries.
 */
private fun freePose(density: Density, tableWidth: Int, tableHeight: Int, dice: List<TableDie>): DiePose {
    val sizePx = with(density) { TableDieSize.toPx() }
    val maxX = (tableWidth - sizePx).coerceAtLeast(1f)
    val maxY = (tableHeight - sizePx).coerceAtLeast(1f)
    // The crowding test is a per-axis box check: a spot is rejected only when it is within 56 dp
    // of an existing die on both x and y.
    val gap = with(density) { 56.dp.toPx() }
    // The rest angle is spread over −16°..16°.
    fun randomPose() = DiePose(Random.nextFloat(), Random.nextFloat(), (Random.nextFloat() - 0.5f) * 32f)
    repeat(40) {
        val pose = randomPose()
        val crowded = dice.any {
            kotlin.math.abs(it.pose.x - pose.x) * maxX < gap && kotlin.math.abs(it.pose.y - pose.y) * maxY < gap
        }
        if (!crowded) return pose
    }
    return randomPose()
}
