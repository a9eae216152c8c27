/*
 * Adapts importLibrary to a function of LibrarySnapshot; each call forwards the held bridge,
 * scope, state and API client, then the imported snapshot.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ImportLibraryAction(
    private val bridge: PlatformBridge,
    private val scope: CoroutineScope,
    private val state: MutableState<UiState>,
    private val api: ApiClient,
) : (LibrarySnapshot) -> Unit {
    override fun invoke(imported: LibrarySnapshot) {
        importLibrary(bridge, scope, state, api, imported)
    }
}
