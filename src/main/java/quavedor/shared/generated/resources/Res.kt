/*
 * Root object for the module's resources. readBytes and getUri put the module's composeResources
 * prefix in front of a relative path. The empty nested objects get their resource properties from
 * extension declarations.
 */
package quavedor.shared.generated.resources

object Res {
    /**
     * The path is relative to the module prefix; for example, "drawable/app_icon.png" reads
     * composeResources/quavedor.shared.generated.resources/drawable/app_icon.png.
     */
    suspend fun readBytes(path: String): ByteArray = org.jetbrains.compose.resources.readResourceBytes("composeResources/quavedor.shared.generated.resources/$path")

    fun getUri(path: String): String = org.jetbrains.compose.resources.getResourceUri("composeResources/quavedor.shared.generated.resources/$path")

    object array {
          }

    object drawable {
        }

    object font {
        }

    object plurals {
          }

    object string {
          }
  }
