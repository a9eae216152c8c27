/*
 * Platform operations that sign-in needs: random tokens, client settings, session storage,
 * launching the browser and retrieving the callback.
 */
package unnamed

import android.content.pm.PackageManager

interface OAuthBridge {
    fun newToken(): String
    fun oauthClientId(): String
    fun oauthRedirectUri(): String
    fun saveOAuthSession(session: OAuthSession)
    fun readOAuthSession(): OAuthSession?
    @Throws(PackageManager.NameNotFoundException::class)
    fun launchOAuth(url: String, nonce: String)
    fun consumeOAuthCallback(): String?
}
