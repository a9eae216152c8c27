/*
 * Robolectric tests of the sign-in rules. OAuthFlow.complete is driven by a fake bridge that hands
 * it one callback string and a stored OAuth session, so both the accepted token shapes and every
 * rejection message are pinned down. The pure UiState helpers are checked for when the login
 * screen shows and how guest, login and authenticated states replace each other. A real
 * PlatformBridge on a Robolectric activity checks which stored values clearSession drops and which
 * it keeps.
 */
package ru.torlevel.app

import android.content.Context
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.LibrarySnapshot
import unnamed.OAuthBridge
import unnamed.OAuthFlow
import unnamed.OAuthSession
import unnamed.PlatformBridge
import unnamed.UiState
import unnamed.UserSession
import unnamed.asGuest
import unnamed.shouldShowLogin
import unnamed.startingGoogleLogin
import unnamed.withAuthenticatedSession

/** The rules sign-in rests on: OAuthFlow's callback checks, when login shows, what logout keeps. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest {
    /**
     * The default session holds state "state1" and nonce "nonce1", which the valid callbacks below
     * match; passing session = null means no stored session at all.
     */
    private class FakeBridge(var callback: String?, var session: OAuthSession? = OAuthSession("state1", "nonce1", "/profile")) : OAuthBridge {
        override fun newToken() = "token"
        override fun oauthClientId() = "client"
        override fun oauthRedirectUri() = "app://cb"
        override fun saveOAuthSession(session: OAuthSession) { this.session = session }
        override fun readOAuthSession() = session
        override fun launchOAuth(url: String, nonce: String) = Unit
        /**
         * The callback is returned once and then set to null, so a second consume call gets null,
         * as a one-shot callback would.
         */
        override fun consumeOAuthCallback() = callback.also { callback = null }
    }

    /**
     * This builds a three-part dotted token whose middle part is unpadded base64url JSON carrying
     * sub and the given nonce; the outer parts are fixed letters, so only the payload nonce
     * matters to these checks.
     */
    private fun jwt(nonce: String): String {
        val encoder = java.util.Base64.getUrlEncoder().withoutPadding()
        return "h." + encoder.encodeToString("""{"sub":"1","nonce":"$nonce"}""".toByteArray()) + ".s"
    }

    @Test
    fun completeAcceptsNativeAndFragmentTokensWithTheSessionNonce() {
        // Two accepted shapes: a "native-id-token:" prefix followed by the token, and the redirect
        // URI with state and id_token in the fragment. Both must return the bare token.
        assertEquals(jwt("nonce1"), OAuthFlow(FakeBridge("native-id-token:" + jwt("nonce1"))).complete())
        val fragment = "app://cb#state=state1&id_token=${jwt("nonce1")}"
        assertEquals(jwt("nonce1"), OAuthFlow(FakeBridge(fragment)).complete())
        // No callback is not an error: complete returns null instead of throwing.
        assertNull(OAuthFlow(FakeBridge(null)).complete())
    }

    @Test
    fun completeRefusesErrorsMismatchesAndExpiredSessions() {
        // Each case must throw IllegalStateException; the helper returns the message so that the
        // exact wording is asserted.
        fun failure(bridge: FakeBridge) = assertThrows(IllegalStateException::class.java) { OAuthFlow(bridge).complete() }.message
        assertEquals("Google-вход не выполнен: вход отменён", failure(FakeBridge("native-error:вход отменён")))
        assertEquals("Не совпал одноразовый nonce", failure(FakeBridge("native-id-token:" + jwt("other"))))
        assertEquals("Не совпал одноразовый state", failure(FakeBridge("app://cb#state=x&id_token=${jwt("nonce1")}")))
        assertEquals("Google: access_denied", failure(FakeBridge("app://cb#error=access_denied")))
        // The nonce matches here, yet the call still fails, because the session is missing.
        assertEquals("Сессия входа истекла, повторите попытку", failure(FakeBridge("native-id-token:" + jwt("nonce1"), session = null)))
    }

    @Test
    fun loginShowsOnlyWithoutSessionAndGuestMode() {
        // Only the default state, with no session and no guest flag, shows login.
        assertTrue(shouldShowLogin(UiState()))
        assertFalse(shouldShowLogin(UiState(guest = true)))
        assertFalse(shouldShowLogin(UiState(session = UserSession("t", "n"))))
    }

    @Test
    fun guestAndLoginTransitions() {
        // asGuest drops error and busy, sets guest and a local-mode sync message.
        val guest = UiState(error = "e", busy = true).asGuest()
        assertEquals(UiState(guest = true, syncMessage = "Локальный режим"), guest)
        // Starting Google login from guest clears the guest flag and sets busy.
        assertEquals(UiState(busy = true), guest.copy(syncMessage = null).startingGoogleLogin())
        val session = UserSession("t", "n")
        assertEquals(UiState(session = session), UiState(guest = true, busy = true).withAuthenticatedSession(session))
    }

    @Test
    fun clearSessionKeepsLocalDataAndDropsSessionGuestFlagAndSyncTime() {
        // A real PlatformBridge writes every value first, so clearSession is checked against
        // actual stored data.
        val bridge = PlatformBridge(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        bridge.saveSession(UserSession("jwt", "Анна"))
        bridge.saveLastSyncAt("2026-01-01T00:00:00Z")
        bridge.saveLibrary(LibrarySnapshot(emptyList(), emptyList()))
        bridge.saveOAuthSession(OAuthSession("s", "n", "/profile"))
        bridge.clearSession()
        assertNull(bridge.readSession())
        assertFalse(bridge.readGuestMode())
        assertNull(bridge.readLastSyncAt())
        // The library and the pending OAuth session survive a logout.
        assertEquals(LibrarySnapshot(emptyList(), emptyList()), bridge.readLibrary())
        assertEquals("s", bridge.readOAuthSession()?.state)
    }
}
