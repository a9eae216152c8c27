/*
 * Shows a remote image as a cropped, enlarged and blurred block of a fixed width and height.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage

@Composable
fun BlurredCover(seed: String, imageUrl: String, modifier: Modifier, width: Dp, height: Dp) {
    // With no content description, accessibility services skip the image. Size is applied before
    // scale, so the 1.15 enlargement draws past those bounds.
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .size(width, height)
            .scale(1.15f)
            .blur(24.dp)
    )
}
