/*
 * Draws an app cover by rotating the caller's modifier by the rotation in degrees and passing
 * everything else unchanged to CoilAppCover.
 */
package designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.Dp

@Composable
fun PlatformAppCover(
    seed: String,
    imageUrl: String,
    modifier: Modifier,
    width: Dp,
    height: Dp,
    rotation: Float,
) = CoilAppCover(seed, imageUrl, modifier.rotate(rotation), width, height)
