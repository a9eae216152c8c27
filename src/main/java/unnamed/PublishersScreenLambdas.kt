/*
 * A single shared composable lambda shows a loading-state message as a lazy-list item.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import designsystem.components.AppLoadingState

internal object PublishersScreenLambdas {
  internal val loadingItem: (@Composable LazyItemScope.() -> Unit) =
      @Composable
      {
      AppLoadingState(message = "Загружаем предзаказы…") }
}
