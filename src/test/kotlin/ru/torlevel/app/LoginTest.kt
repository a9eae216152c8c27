/*
 * UI tests for the session life cycle: the login screen, Google sign-in, guest mode, restoring at
 * relaunch, logout and account deletion. They act through the login and profile screens and check
 * the stored jwt, name, guest_mode and last_sync_at preferences. The nonce test plants OAuth state
 * straight into preferences so that the app handles a callback while the login screen is open. The
 * deletion test then calls the server directly with the old token.
 */
package ru.torlevel.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1–4 and 23: login, Google sign-in, guest mode, restart, logout and account deletion. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun loginScreenShowsWithoutSessionOrGuestMode() {
        launch()
        waitFor("Игротека")
        waitFor("Войти через Google")
        waitFor("Продолжить как гость")
        // The login screen also shows the version and the build hash.
        waitFor("1.17.2")
        waitFor("#bc1abde")
    }

    @Test
    fun googleSignInSavesSessionAndSyncs() {
        signIn("Анна")
        assertNotNull(prefs.getString("jwt", null))
        assertEquals("Анна", prefs.getString("name", null))
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != null }
        openTab("Профиль")
        waitFor("Анна")
        waitFor("Google-аккаунт")
    }

    @Test
    fun signInWithoutAccountShowsError() {
        launch()
        click("Войти через Google")
        waitFor("Google-аккаунты не найдены на устройстве")
        assertNull(prefs.getString("jwt", null))
    }

    @Test
    fun tokenWithAnotherNonceIsRefused() {
        launch()
        waitFor("Войти через Google")
        // The stored nonce is "expected" but the token carries "other", so the app must refuse the
        // sign-in and save no jwt.
        prefs.edit().putString("oauth_state", "s").putString("oauth_nonce", "expected")
            .putString("oauth_callback", "native-id-token:" + jwt("""{"sub":"x","nonce":"other"}""")).commit()
        waitFor("Не совпал одноразовый nonce")
        assertNull(prefs.getString("jwt", null))
    }

    @Test
    fun guestModeIsKeptAcrossRestart() {
        enterAsGuest()
        assertTrue(prefs.getBoolean("guest_mode", false))
        launch()
        waitFor("Главная")
        openTab("Профиль")
        waitFor("Гостевой режим")
    }

    @Test
    fun storedSessionComesBackAndSyncsAtStart() {
        signIn()
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != null }
        // The sync time is cleared so that the wait after relaunch proves a fresh sync ran at
        // start.
        prefs.edit().remove("last_sync_at").commit()
        launch()
        waitFor("Главная")
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != null }
    }

    @Test
    fun logoutAfterConfirmationReturnsToLogin() {
        signIn()
        openTab("Профиль")
        click("Выйти")
        waitFor("Выйти?")
        confirm("Выйти")
        waitFor("Войти через Google")
        assertNull(prefs.getString("jwt", null))
        // Logging out also clears guest mode.
        assertFalse(prefs.getBoolean("guest_mode", false))
    }

    @Test
    fun accountDeletionRemovesItOnTheServer() {
        signIn()
        val token = prefs.getString("jwt", null)!!
        openTab("Профиль")
        click("Удалить аккаунт")
        waitFor("Удалить аккаунт?")
        confirm("Удалить аккаунт")
        waitFor("Войти через Google")
        assertNull(prefs.getString("jwt", null))
        // After the account is deleted, the old token must get 401 from /sync/pull.
        val status = (java.net.URL(server.root + "/sync/pull").openConnection() as java.net.HttpURLConnection)
            .apply { setRequestProperty("Authorization", "Bearer $token") }.responseCode
        assertEquals(401, status)
    }

    /**
     * Builds an unsigned token: a base64url "{}" header and the payload, joined by dots, with an
     * empty signature.
     */
    private fun jwt(payload: String): String {
        val encoder = java.util.Base64.getUrlEncoder().withoutPadding()
        return "${encoder.encodeToString("{}".toByteArray())}.${encoder.encodeToString(payload.toByteArray())}."
    }
}
