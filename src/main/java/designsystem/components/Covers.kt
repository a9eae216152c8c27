/*
 * Draws game cover thumbnails. AppCover chooses between a colored placeholder and
 * PlatformAppCover. CoilAppCover loads a URL and shows the same placeholder while loading and on
 * failure. coverColor turns the seed into a hue, so one seed always gets the same placeholder
 * color wherever it is drawn.
 */
package designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Casino
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import designsystem.foundation.AppPalette
import designsystem.foundation.Radii

/**
 * Обложка игры. При пустой ссылке рисуется [AppCoverPlaceholder],
 * иначе — платформенная `PlatformAppCover`.
 *
 * [seed] — стабильный источник цвета заглушки, чтобы разные обложки
 * сохраняли свои цвета. [rotation] — наклон в градусах (по умолчанию 0).
 */
@Composable
fun AppCover(
    seed: String,
    imageUrl: String?,
    modifier: Modifier = Modifier,
    width: Dp = 48.dp,
    height: Dp = 64.dp,
    rotation: Float = 0f,
) {
    // Null, empty and whitespace-only URLs all take the placeholder path, so no image request is
    // made for them.
    if (imageUrl.isNullOrBlank()) {
        // The placeholder has no rotation parameter, so rotation is applied through its modifier
        // here. On the other path PlatformAppCover receives rotation as an argument.
        AppCoverPlaceholder(
            seed = seed,
            modifier = modifier.rotate(rotation),
            width = width,
            height = height,
        )
        // The early return stops the platform cover from also being composed.
        return
    }

    PlatformAppCover(
        seed = seed,
        imageUrl = imageUrl,
        modifier = modifier,
        width = width,
        height = height,
        rotation = rotation,
    )
}

/**
 * Обложка, загружаемая через Coil. Пока картинка грузится или при
 * ошибке загрузки показывается [AppCoverPlaceholder].
 */
@Composable
fun CoilAppCover(
    seed: String,
    imageUrl: String,
    modifier: Modifier,
    width: Dp,
    height: Dp,
) {
    // Size and clip go on the outer image. The loading and error placeholders get no modifier and
    // size themselves from width and height. Both states use the same seed, so the color stays the
    // same between them.
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = "Обложка $seed",
        modifier = modifier
            .size(width = width, height = height)
            .clip(RoundedCornerShape(Radii.xs)),
        loading = {
            AppCoverPlaceholder(seed = seed, width = width, height = height)
        },
        error = {
            AppCoverPlaceholder(seed = seed, width = width, height = height)
        },
        contentScale = ContentScale.Crop,
    )
}

/**
 * Цветная заглушка с иконкой, берётся когда обложки нет.
 *
 * [onClick] — если задан, заглушка сама становится кликабельной.
 */
@Composable
fun AppCoverPlaceholder(
    seed: String,
    modifier: Modifier = Modifier,
    width: Dp = 48.dp,
    height: Dp = 64.dp,
    onClick: (() -> Unit)? = null,
) {
    val background = coverColor(seed)
    // The click handler is added only when onClick is given. It is chained before size.
    val effectiveModifier = if (onClick != null) {
        modifier.appClickable(label = "Обложка $seed", onClick = onClick)
    } else {
        modifier
    }
    Surface(
        modifier = effectiveModifier.size(width = width, height = height),
        shape = RoundedCornerShape(Radii.xs),
        color = background,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Outlined.Casino,
                contentDescription = "Обложка $seed",
                tint = Color.White.copy(alpha = 0.85f),
            )
        }
    }
}

fun coverColor(seed: String): Color {
    // An empty seed gets a fixed palette color instead of a hashed one.
    if (seed.isEmpty()) return AppPalette.elevated
    // 32-битный FNV-1a хэш строки -> оттенок цвета.
    var hash = 2166136261u
    for (element in seed) {
        // UInt multiplication wraps modulo 2^32, so overflow is expected and keeps the hash within
        // 32 bits.
        hash = (hash xor element.code.toUInt()) * 16777619u
    }
    // The remainder gives a hue from 0 to 359; for example, a hash of 1000 gives hue 280.
    val hue = (hash % 360u).toFloat()
    // Fixed saturation and lightness make placeholders differ only in hue.
    return Color.hsl(hue = hue, saturation = 0.32f, lightness = 0.32f)
}
