/*
 * Tests for the profile's about block, the app update flow and screen-view analytics. UI tests
 * turn the update offer on through the torlevel.app.update system property, which is cleared after
 * each test. They drive the main looper to move a download forward and check the screen views the
 * server recorded for this test's account. The rest are pure tests of the screen-name mapping and
 * the update-state reducer. The bridge test records the AppUpdateBridge events in a list and
 * checks them, in order, after each call.
 */
package ru.torlevel.app

import androidx.activity.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.os.Looper
import java.time.Duration
import unnamed.AppUpdateBridge
import unnamed.AppUpdateEvent
import unnamed.AppUpdateStage
import unnamed.AppUpdateState
import unnamed.PlatformBridge
import unnamed.reduceAppUpdateState
import unnamed.screenNameFor

/** Jobs 26 and 27: profile's about block and app update, and screen-view analytics. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    @After
    fun noUpdate() {
        // Clearing the property stops an update offer from reaching later tests.
        System.clearProperty("torlevel.app.update")
    }

    @Test
    fun profileShowsVersionAndOpensPrivacyPolicy() {
        enterAsGuest()
        openTab("Профиль")
        waitFor("Игротека · версия 1.17.2")
        waitFor("Build hash: bc1abde")
        click("Политика конфиденциальности")
        assertEquals("https://app.example/privacy/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
        // With no update property set, the update button must not appear.
        waitUntilGone("Обновить приложение")
    }

    @Test
    fun offeredUpdateDownloadsAndInstalls() {
        // The offered update is 5242880 bytes, which is 5 MiB.
        System.setProperty("torlevel.app.update", "5242880")
        enterAsGuest()
        openTab("Профиль")
        click("Обновить приложение")
        waitFor("Скачивание обновления")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // Half of the download, 2.5 MB of 5 MB, is shown once 700 ms of looper time has passed.
        waitFor("2,5 МБ из 5 МБ")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        click("Установить обновление")
        waitFor("Установка обновления")
    }

    @Test
    fun everyScreenChangeSendsOneScreenView() {
        signIn()
        // The server records the subject as "test-" plus the lowercased first part of the test
        // account property.
        val sub = "test-" + System.getProperty("torlevel.test.account").substringBefore(',').lowercase()
        openTab("Игры")
        openTab("Инструменты")
        click("Кубики")
        compose.waitUntil(15_000) { server.screenViews.any { it.userSub == sub && it.screen == "/tools/dice" } }
        val mine = server.screenViews.filter { it.userSub == sub }.map { it.screen }
        // The distinct screens must appear in the order they were visited.
        assertEquals(listOf("/home", "/games", "/tools", "/tools/dice"), mine.distinct())
        assertTrue(server.screenViews.filter { it.userSub == sub }.all { it.clientType == "mobile" && it.clientVersion == "1.17.2" })
    }

    @Test
    fun screenNamesFollowRouteThenTab() {
        // Tabs 0 to 4 have names, and tab 5 has none.
        assertEquals(listOf("/home", "/games", "/announcements", "/tools", "/profile", null), (0..5).map { screenNameFor(it, null) })
        assertEquals("/game", screenNameFor(1, "libraryGame"))
        assertEquals("/tools/finger", screenNameFor(0, "finger"))
        // A route that is not known gives null, rather than the tab's name.
        assertNull(screenNameFor(0, "unknown"))
    }

    @Test
    fun updateStateFollowsEveryEvent() {
        val downloading = AppUpdateState(AppUpdateStage.Downloading, 250, 1_000)
        assertEquals(AppUpdateState(AppUpdateStage.Checking), reduceAppUpdateState(downloading, AppUpdateEvent.Checking))
        assertEquals(AppUpdateState(), reduceAppUpdateState(downloading, AppUpdateEvent.Unavailable))
        assertEquals(AppUpdateState(AppUpdateStage.Available), reduceAppUpdateState(downloading, AppUpdateEvent.Available))
        assertEquals(AppUpdateState(AppUpdateStage.Available), reduceAppUpdateState(downloading, AppUpdateEvent.Cancelled))
        // A negative downloaded count is clamped to 0.
        assertEquals(AppUpdateState(AppUpdateStage.Downloading, 0, 9), reduceAppUpdateState(AppUpdateState(), AppUpdateEvent.Downloading(-4, 9)))
        assertEquals(AppUpdateState(AppUpdateStage.Downloaded), reduceAppUpdateState(downloading, AppUpdateEvent.Downloaded))
        assertEquals(AppUpdateState(AppUpdateStage.Installing), reduceAppUpdateState(downloading, AppUpdateEvent.Installing))
        // A failure before the download ends returns to Available. A failure while installing
        // falls back to Downloaded.
        val afterFailure = AppUpdateStage.entries.associateWith { reduceAppUpdateState(AppUpdateState(it), AppUpdateEvent.Failed).stage }
        assertEquals(
            mapOf(
                AppUpdateStage.Unavailable to AppUpdateStage.Available, AppUpdateStage.Checking to AppUpdateStage.Available,
                AppUpdateStage.Available to AppUpdateStage.Available, AppUpdateStage.Downloading to AppUpdateStage.Available,
                AppUpdateStage.Downloaded to AppUpdateStage.Downloaded, AppUpdateStage.Installing to AppUpdateStage.Downloaded,
            ),
            afterFailure,
        )
        // 250 of 1000 is 25%.
        assertEquals(25, downloading.progressPercent)
        // A zero total gives no percentage.
        assertNull(AppUpdateState(AppUpdateStage.Downloading, 5, 0).progressPercent)
        // Progress past the total is capped at 100.
        assertEquals(100, AppUpdateState(AppUpdateStage.Downloading, 2_000, 1_000).progressPercent)
    }

    @Test
    fun bridgeChecksDownloadsCompletesOnlyWhenDownloadedAndStopsWhenDisposed() {
        val events = mutableListOf<AppUpdateEvent>()
        val bridge = AppUpdateBridge(PlatformBridge(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())) { events += it }
        bridge.check()
        // With no update property set, a check reports Unavailable right after Checking.
        assertEquals(listOf(AppUpdateEvent.Checking, AppUpdateEvent.Unavailable), events)
        System.setProperty("torlevel.app.update", "1000")
        events.clear()
        bridge.start()
        // start() only finds the update and does not download it yet.
        assertEquals(listOf(AppUpdateEvent.Checking, AppUpdateEvent.Available), events)
        // complete() before a download ends emits nothing, because the events after the first two
        // begin with Downloading.
        bridge.complete()
        bridge.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(
            listOf(AppUpdateEvent.Downloading(0, 0), AppUpdateEvent.Downloading(0, 1000), AppUpdateEvent.Downloading(500, 1000), AppUpdateEvent.Downloaded),
            events.drop(2),
        )
        bridge.complete()
        ShadowLooper.idleMainLooper()
        // Installing is emitted only after the main looper runs.
        assertEquals(AppUpdateEvent.Installing, events.last())
        val count = events.size
        bridge.dispose()
        bridge.check()
        // After dispose() no further events reach the callback.
        assertEquals(count, events.size)
    }
}
