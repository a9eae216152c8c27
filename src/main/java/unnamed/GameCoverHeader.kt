/*
 * Builds a 280 dp game header with a blurred backdrop when an image URL is set, a 52% black scrim,
 * the centred cover and the overlay controls. coverActions picks the offered actions from the
 * game's status and whether it is local, and each chosen action is passed back through onAction.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import designsystem.components.AppCover

/**
 * A local wishlist game gets Owned, Preorder, Delete, EditPrice. A local collection game gets only
 * Delete, EditPrice. With no status, or for a non-local game, the list starts with Owned,
 * Preorder, Wishlist.
 */
internal fun coverActions(status: String?, isLocalGame: Boolean): List<CoverAction> {
    // A "guest" status is treated the same as no status at all.
    val ownStatus = status?.takeUnless { it == "guest" }
    val priced = ownStatus == "collection" || ownStatus == "preorder" || ownStatus == "wishlist"
    return buildList {
        if (isLocalGame && ownStatus != null) {
            if (ownStatus == "wishlist" || ownStatus == "preorder") add(CoverAction.Owned)
            if (ownStatus == "wishlist") add(CoverAction.Preorder)
            add(CoverAction.Delete)
        } else {
            add(CoverAction.Owned)
            add(CoverAction.Preorder)
            add(CoverAction.Wishlist)
        }
        if (priced) add(CoverAction.EditPrice)
    }
}

@Composable
internal fun GameCoverHeader(
    game: Game,
    isLocalGame: Boolean,
    onBack: () -> Unit,
    onAction: (CoverAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The user's own price takes precedence over the listed price, and both are cut to whole units
    // by toLong; the label is null when neither is set.
    val priceLabel = game.my_price?.let { formatRoubles(it.toLong()) } ?: game.price?.let { formatRoubles(it.toLong()) }
    BoxWithConstraints(modifier.fillMaxWidth().height(280.dp)) {
        if (!game.image_url.isNullOrBlank()) {
            BlurredCover(game.displayName, game.image_url, Modifier.fillMaxSize(), maxWidth, 280.dp)
        }
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.52f)))
        AppCover(game.displayName, game.image_url, Modifier.align(Alignment.Center), 128.dp, 176.dp)
        CoverHeaderControls(
            status = coverStatusLabel(game.status),
            price = priceLabel,
            actions = coverActions(game.status, isLocalGame),
            onBack = onBack,
            onAction = onAction,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
