/*
 * Per-attempt sign-in values: anti-forgery state, token nonce and return path.
 */
package unnamed

data class OAuthSession(val state: String, val nonce: String, val returnTo: String)
