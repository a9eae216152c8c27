/*
 * Serializable bundle of library games together with their plays.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("LibrarySnapshot")
data class LibrarySnapshot(
    val games: List<Game>,
    val plays: List<Play>
)
