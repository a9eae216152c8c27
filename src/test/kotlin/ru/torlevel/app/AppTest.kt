package ru.torlevel.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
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
        waitFor(hasText(text) or hasContentDescription(text)).performScrollToIfPossible().performClick()
        compose.waitForIdle()
    }

    fun openTab(tab: String) = click(tab)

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

    fun enterAsGuest() {
        launch()
        click("Продолжить как гость")
        waitFor("Главная")
    }
}
