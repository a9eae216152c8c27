/*
 * Serializable list of tournament formats, each with a display label.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
enum class TournamentFormat(val label: String) {
    RoundRobin("Круговой"),
    Elimination("На вылет"),
}
