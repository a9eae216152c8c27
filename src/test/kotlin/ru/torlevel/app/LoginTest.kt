package ru.torlevel.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun loginScreenShowsWithoutSessionOrGuestMode() {
        launch()
        waitFor("Игротека")
        waitFor("Войти через Google")
        waitFor("Продолжить как гость")
        waitFor("1.17.2")
        waitFor("#bc1abde")
    }

    @Test
    fun googleSignInSavesSessionAndSyncs() {
        signIn("Анна")
        assertNotNull(prefs.getString("jwt", null))
        assertEquals("Анна", prefs.getString("name", null))
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != null }
    }
}
