/*
 * Two composable lambdas, each created once as vals of an object, are shared by every caller: one
 * draws the titled top bar inside a lazy-list item, the other a padded person icon.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import designsystem.components.AppTopBar
import designsystem.foundation.Insets

internal object ProfileHomeScreenLambdas {
  internal val topBarItem: (@Composable LazyItemScope.() -> Unit) =
      @Composable
      {
      AppTopBar(title = "Профиль") }

  internal val personIcon: (@Composable () -> Unit) =
      @Composable
      {
      // A null contentDescription makes accessibility services treat the icon as decorative.
      Icon(imageVector = Icons.Default.Person, contentDescription = null, modifier = Modifier.padding(Insets.md)) }
}
