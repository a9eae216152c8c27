/*
 * Pairs a token string with a name; neither field can be null.
 */
package unnamed

data class UserSession(
    val token: String,
    val name: String,
)
