/*
 * Wraps LazyColumn with the screen spacing used here: items always sit Insets.md apart, and the
 * padding around the whole list comes from fullBleed and the sizes the caller passes.
 */
package designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import designsystem.foundation.Insets

@Composable
fun AppScreenLazyColumn(
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = Insets.md,
    bottomPadding: Dp = Insets.xs,
    fullBleed: Boolean = false,
    listState: LazyListState = rememberLazyListState(),
    content: LazyListScope.() -> Unit,
) {
    // With fullBleed, the content reaches both side edges and the top, and horizontalPadding is
    // ignored; only bottomPadding is kept.
    val contentPadding = if (fullBleed) {
        PaddingValues(bottom = bottomPadding)
    } else {
        // Otherwise the top padding is always Insets.xs, while the sides and bottom follow the
        // parameters.
        PaddingValues(
            start = horizontalPadding,
            top = Insets.xs,
            end = horizontalPadding,
            bottom = bottomPadding,
        )
    }
    // contentPadding insets the list as a whole, not each item, so items scroll through the padded
    // area.
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(Insets.md),
        content = content,
    )
}
