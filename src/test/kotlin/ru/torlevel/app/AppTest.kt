package ru.torlevel.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import org.junit.After
import org.junit.Before
import org.junit.Rule
import standin.StandInServer

/** One stand-in server for the whole run; the app's API_ROOT setting points at it. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer().also { System.setProperty("torlevel.api.root", it.root) }
    }
}

/** Starts MainActivity under Robolectric against the stand-in server, as a user would open the app. */
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    val server get() = StandIn.server
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        server
        System.clearProperty("torlevel.test.account")
    }

    @After
    fun closeApp() {
        scenario?.close()
    }

    val prefs: SharedPreferences
        get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("torlevel_kmp", Context.MODE_PRIVATE)

    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitFor(text: String, substring: Boolean = true, timeoutMillis: Long = 15_000): SemanticsNodeInteraction =
        waitFor(hasText(text, substring = substring), timeoutMillis)

    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 15_000): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher).onFirst()
    }

    fun waitUntilGone(text: String, timeoutMillis: Long = 15_000) =
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** Clicks the element showing exactly [text], or failing that, the one described so (icon buttons). */
    fun click(text: String) {
        waitFor(hasText(text) or hasContentDescription(text) or hasClickLabel(text)).performScrollToIfPossible().performClick()
        compose.waitForIdle()
    }

    private fun hasClickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }

    fun openTab(tab: String) = click(tab)

    /** Replaces the text of the screen's [index]-th text field. */
    fun type(text: String, index: Int = 0) {
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        compose.waitForIdle()
    }

    /** Clicks the button [text] of the open dialog. */
    fun confirm(text: String) {
        waitFor(hasText(text) and hasAnyAncestor(isDialog())).performClick()
        compose.waitForIdle()
    }

    private fun SemanticsNodeInteraction.performScrollToIfPossible() = apply { runCatching { performScrollTo() } }

    /** Signs in through "Войти через Google" with a fresh account of the sign-in stand-in. */
    fun signIn(name: String = "Анна"): String {
        val email = "user-${UUID.randomUUID()}@example.com"
        System.setProperty("torlevel.test.account", "$email,$name")
        launch()
        click("Войти через Google")
        waitFor("Главная")
        return email
    }

    /** Sends [changes] (a JSON array of sync changes) to the stand-in server as the signed-in user. */
    fun pushToServer(changes: String) {
        val token = prefs.getString("jwt", null)!!
        val connection = java.net.URL(server.root + "/sync/push").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"changes":$changes}""".toByteArray()) }
        check(connection.responseCode == 200)
    }

    /** What the stand-in server's sync pull gives the signed-in user. */
    fun pullFromServer(): String {
        val connection = java.net.URL(server.root + "/sync/pull").openConnection() as java.net.HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer ${prefs.getString("jwt", null)}")
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    fun game(id: Int, status: String, price: Int? = null) =
        """{"entity":"user_games","game_id":$id,"status":"$status","my_price":$price,"updated_at":"2026-01-0${id % 9 + 1}T10:00:00Z"}"""

    fun play(id: String, gameId: Int, playedAt: String, won: Boolean? = true) =
        """{"entity":"plays","id":"$id","game_id":$gameId,"played_at":"$playedAt","duration_minutes":45,"won":$won,"updated_at":"$playedAt"}"""

    /** Signs in, puts [changes] on the server and syncs them down through Profile's refresh. */
    fun signInWith(vararg changes: String) {
        signIn()
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != null }
        pushToServer(changes.joinToString(",", "[", "]"))
        openTab("Профиль")
        syncFromProfile()
        openTab("Главная")
    }

    fun syncFromProfile() {
        val before = prefs.getString("last_sync_at", null)
        click("Обновить")
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != before }
        compose.waitForIdle()
    }

    fun enterAsGuest() {
        launch()
        click("Продолжить как гость")
        waitFor("Главная")
    }
}
