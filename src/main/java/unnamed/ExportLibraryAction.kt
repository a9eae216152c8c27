/*
 * Wraps exportLibrary as a no-argument function passing the held bridge and UI state.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class ExportLibraryAction(
    private val bridge: PlatformBridge,
    private val state: MutableState<UiState>,
) : () -> Unit {
    override fun invoke() {
        exportLibrary(bridge, state)
    }
}
