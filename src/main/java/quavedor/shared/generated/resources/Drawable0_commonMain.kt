/*
 * Declares app_icon as a lazily created drawable with one qualifier-free PNG item under the module
 * prefix. It is registered into a collector map under its short name.
 */
package quavedor.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/quavedor.shared.generated.resources/"
val Res.drawable.app_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:app_icon",
        setOf(
          ResourceItem(setOf(), "${MD}drawable/app_icon.png", -1, -1),
        )
      )
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("app_icon", Res.drawable.app_icon)
}
