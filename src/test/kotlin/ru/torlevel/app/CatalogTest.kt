/*
 * UI tests, run under Robolectric, for the catalog search, the top list, game details, parties in
 * progress and the play log. Each test first enters as a guest or signs in with some games and
 * plays. It then moves through the app by tapping visible labels and waits for the screens it
 * expects. Some tests also check shared preferences, the server's pulled data or the next started
 * activity. The server helpers and the clock come from AppTest, and some tests switch the server's
 * offline flag in a try/finally so it cannot leak into later steps.
 */
package ru.torlevel.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 8–10 and 14–16: catalog search, TOP-100, game details, parties and plays. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest : AppTest() {
    @Test
    fun catalogSearchesFromThreeCharactersAndMarksListedGames() {
        // The game is signed in with wishlist status, so its search hit should carry the "Вишлист"
        // mark.
        signInWith(game(103, "wishlist"))
        click("Найти игру")
        // The query trims to two characters, which is below the three-character minimum, so the
        // empty-catalog prompt stays on screen.
        type(" зв ")
        waitFor("Найдите игру в каталоге")
        type("звёзд")
        waitFor("Звёздные картографы")
        waitFor(hasText("Вишлист"))
        // The toggle's description flips to "Показать список" once the grid is on.
        click("Показать плитку")
        waitFor(hasContentDescription("Показать список"))
        click("Звёздные картографы")
        waitFor("Рисуйте карты далёких систем")
    }

    @Test
    fun aNewKeystrokeCancelsThePendingSearch() {
        enterAsGuest()
        click("Найти игру")
        // Freezing the Compose clock lets the test step through the search debounce by hand.
        compose.mainClock.autoAdvance = false
        type("Лесн")
        // A second keystroke comes 300 ms after the first, which is too early for the first search
        // to fire.
        compose.mainClock.advanceTimeBy(300)
        type("Желез")
        compose.mainClock.advanceTimeBy(300)
        // Real time passes here but the frozen virtual clock does not, so no result may appear
        // yet.
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodes(hasText("Лесной совет")).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodes(hasText("Железные дороги")).fetchSemanticsNodes().size)
        // At 500 ms after the last keystroke the second search is allowed to fire, and the first
        // search must never show.
        compose.mainClock.advanceTimeBy(200)
        compose.mainClock.autoAdvance = true
        waitFor("Железные дороги")
    }

    @Test
    fun searchFailureOffersRetry() {
        enterAsGuest()
        click("Найти игру")
        // The server is taken offline only while the query is typed, so that the retry can succeed
        // afterwards.
        server.offline = true
        try {
            type("Железн")
            waitFor("Не удалось выполнить поиск")
        } finally {
            server.offline = false
        }
        click("Повторить")
        waitFor("Железные дороги")
    }

    @Test
    fun topListShowsRanksOpensGamesAndBackReturnsToIt() {
        enterAsGuest()
        click("ТОП BGG")
        waitFor("ТОП 100")
        waitFor("Заводной город")
        click("Заводной город")
        waitFor("Стройте механический город")
        click("Назад")
        waitFor("ТОП 100")
    }

    @Test
    fun detailsShowFactsExpansionsBaseGameAndPreorderLink() {
        enterAsGuest()
        click("Найти игру")
        type("Лесной")
        click("Лесной совет")
        waitFor("45–75")
        waitFor("Дополнения")
        click("Лесной совет: Зима")
        waitFor("Базовая игра")
    }

    @Test
    fun preorderLinkOpensItsUrl() {
        enterAsGuest()
        click("Найти игру")
        type("Лесной")
        click("Лесной совет")
        click("Открыть предзаказ")
        // The preorder button starts an activity whose data is the shop URL for this game.
        assertEquals("https://shop.example/forest-council", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
    }

    @Test
    fun partyIsKeptAcrossRestartAndFinishingRecordsAPlay() {
        enterAsGuest()
        click("Найти игру")
        type("Горный")
        click("Горный перевал")
        click("Начать партию")
        waitFor("Завершить · ")
        // The running party is stored under the game's id, which is 115 for this game, so it
        // survives the relaunch below.
        assertEquals("115", prefs.getString("active_party_game_id", null))
        launch()
        click("Найти игру")
        type("Горный")
        click("Горный перевал")
        waitFor("Завершить · ").performClick()
        confirm("Выиграл")
        waitFor("Журнал партий")
        assertEquals(null, prefs.getString("active_party_game_id", null))
        // Finishing clears the stored party and writes the play, with its result, into the library
        // cache.
        assertTrue(prefs.getString("library_cache", null)!!.contains("\"won\":true"))
    }

    @Test
    fun signedInPartyIsPushedAndPlayCanBeDeleted() {
        signInWith(game(119, "collection"))
        openTab("Игры")
        click("Космические шахтёры")
        click("Начать партию")
        waitFor("Завершить · ").performClick()
        confirm("Проиграл")
        // For a signed-in user, the finished play with a loss must reach the server.
        compose.waitUntil(15_000) { pullFromServer().contains("\"won\":false") }
        waitFor("Журнал партий")
        // The delete button's description starts with "Удалить партию от ", so its full text is
        // read from the first match and then clicked.
        click(compose.onAllNodes(hasContentDescription("Удалить партию от ", substring = true)).fetchSemanticsNodes().first()
            .config[androidx.compose.ui.semantics.SemanticsProperties.ContentDescription].first())
        confirm("Удалить")
        // After the deletion, no plays entity may be left on the server.
        compose.waitUntil(15_000) { !pullFromServer().contains("\"entity\":\"plays\"") }
    }

    @Test
    fun allPlaysFilterByPeriodSortAndOpenGames() {
        // One play date is 100 days ago and the other is 2 days ago, so only the recent one falls
        // inside the 30-day period.
        val old = java.time.Instant.now().minusSeconds(100L * 86_400).toString()
        val recent = java.time.Instant.now().minusSeconds(2L * 86_400).toString()
        signInWith(game(102, "collection"), game(104, "collection"), play("a1", 102, old), play("a2", 102, old), play("a3", 104, recent))
        click("Все")
        waitFor("Все партии")
        waitFor("Лесной совет")
        click("30 дней")
        // Game 102 has only plays from 100 days ago, so the 30-day period hides it and leaves game
        // 104.
        waitUntilGone("Лесной совет")
        waitFor("Железные дороги")
        click("Всё время")
        click("По дате последней")
        click("Лесной совет")
        waitFor("Звери делят лес")
    }

    @Test
    fun emptyPeriodOffersToPlayFromTheCatalog() {
        // The only play is 100 days old, which leaves the 30-day period empty and brings up its
        // "Играть" shortcut.
        signInWith(game(102, "collection"), play("e1", 102, java.time.Instant.now().minusSeconds(100L * 86_400).toString()))
        click("Все")
        click("30 дней")
        waitFor("Партий нет")
        click("Играть")
        waitFor("Каталог")
    }
}
