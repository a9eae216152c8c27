/*
 * Serializable result holding a required token and a name that defaults when absent.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val name: String = ""
)
