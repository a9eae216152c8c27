/*
 * Picks up to three random games that have a non-blank image to use as covers, and keeps that pick
 * across recompositions.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable
fun rememberSessionCollectionCovers(collection: List<Game>): List<Game> {
    val covers = remember { mutableStateOf<List<Game>?>(null) }
    // The effect reruns when collection changes. An existing pick is kept as it is, so the covers
    // stay fixed. If no candidates exist, the pick is null, so a later collection can try again.
    LaunchedEffect(collection) {
        covers.value = selectSessionCollectionCovers(collection, covers.value)
    }
    // Before the first pick, or when no game has an image, this returns an empty list.
    return covers.value.orEmpty()
}

fun selectSessionCollectionCovers(collection: List<Game>, selected: List<Game>?): List<Game>? {
    if (selected != null) return selected
    val candidates = collection.filter { !it.image_url.isNullOrBlank() }.shuffled().take(3)
    return candidates.takeIf(List<Game>::isNotEmpty)
}
