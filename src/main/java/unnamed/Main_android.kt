/*
 * Android entry composable that renders App with the given platform bridge.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
fun MainView(bridge: PlatformBridge) {
    App(bridge)
}
