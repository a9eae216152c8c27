/*
 * Runs a Google sign-in that requests an id_token, using the bridge to save a state and nonce
 * session before launch and to fetch the callback afterwards. start must run before complete,
 * because complete reads the saved session. complete accepts either a native token or a
 * fragment-style URL, checks it against the session, and returns null when no callback is waiting.
 */
package unnamed

import android.content.pm.PackageManager
import kotlin.io.encoding.Base64

class OAuthFlow(private val bridge: OAuthBridge) {
    @Throws(PackageManager.NameNotFoundException::class)
    fun start(returnTo: String = "/profile") {
        // Clears any leftover callback so that complete cannot pick up a stale result from an
        // earlier attempt.
        bridge.consumeOAuthCallback()
        val session = OAuthSession(
            state = bridge.newToken(),
            nonce = bridge.newToken(),
            returnTo = returnTo
        )
        bridge.saveOAuthSession(session)
        val params = listOf(
            "client_id" to bridge.oauthClientId(),
            "redirect_uri" to bridge.oauthRedirectUri(),
            "response_type" to "id_token",
            "response_mode" to "fragment",
            "scope" to "openid email profile",
            "state" to session.state,
            "nonce" to session.nonce,
            "prompt" to "select_account"
        ).joinToString("&") { (name, value) -> "$name=$value" }
        bridge.launchOAuth("https://accounts.google.com/o/oauth2/v2/auth?$params", session.nonce)
    }

    fun complete(): String? {
        val callback = bridge.consumeOAuthCallback() ?: return null
        // A native error aborts before the saved session is even read.
        if (callback.startsWith("native-error:")) throw IllegalStateException("Google-вход не выполнен: ${callback.removePrefix("native-error:")}")
        val session = bridge.readOAuthSession() ?: throw IllegalStateException("Сессия входа истекла, повторите попытку")
        // Native tokens carry no state parameter, so only the nonce can be checked.
        if (callback.startsWith("native-id-token:")) {
            val idToken = callback.removePrefix("native-id-token:")
            if (jwtNonce(idToken) != session.nonce) throw IllegalStateException("Не совпал одноразовый nonce")
            return idToken
        }
        // Takes the text after '#' (or the whole string if there is none) and splits it on '&'; a
        // piece without '=' is dropped, so "a=1&b" yields {a=1}.
        val values = callback.substringAfter('#', callback)
            .split('&')
            .mapNotNull { item ->
                val parts = item.split('=', limit = 2)
                if (parts.size == 2) parts[0] to parts[1] else null
            }.toMap()
        values["error"]?.let { throw IllegalStateException("Google: $it") }
        if (values["state"] != session.state) throw IllegalStateException("Не совпал одноразовый state")
        val idToken = values["id_token"] ?: throw IllegalStateException("Google не вернул id_token")
        if (jwtNonce(idToken) != session.nonce) throw IllegalStateException("Не совпал одноразовый nonce")
        return idToken
    }

    // Reads the nonce claim from the JWT payload; the signature is not checked here.
    private fun jwtNonce(token: String): String? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        return runCatching {
            // Restores base64 padding: a 22-character segment gets (4 - 2) % 4 = 2 '=' characters,
            // and a length divisible by 4 gets none.
            val padding = "=".repeat((4 - parts[1].length % 4) % 4)
            val payload = Base64.UrlSafe.decode(parts[1] + padding).decodeToString()
            Regex("\"nonce\"\\s*:\\s*\"([^\"]+)\"")
                .find(payload)?.groupValues?.get(1)
        }.getOrNull()
    }
}
