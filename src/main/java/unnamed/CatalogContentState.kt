/*
 * Holds the catalog screen's Compose-observable state: the query, loaded games, loading flag,
 * error text and grid toggle.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Состояние содержимого каталога
class CatalogContentState {
    var query by mutableStateOf("")
    var games by mutableStateOf<List<CatalogGame>>(emptyList())
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var gridMode by mutableStateOf(false)
    /**
     * Plain val rather than mutableStateOf, so scroll position persists for this object's
     * lifetime.
     */
    val listState = LazyListState()
}
