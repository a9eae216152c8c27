/*
 * UI tests for syncing and for the library: the home summary, the games tab, statuses, prices,
 * deletion, import and export. Tests sign in with seeded games and plays, or enter as a guest, and
 * then work the screens by their labels. They check the result in the library_cache and
 * last_sync_at preferences, in the server's pulled data, or in a started activity's data URL. The
 * offline tests keep the server's offline flag inside try/finally and then sync again, to show
 * that queued edits are pushed later.
 */
package ru.torlevel.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 5–7, 11–13, 24 and 25: sync, home, library, status, price, delete, import and export. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest : AppTest() {
    @Test
    fun syncBringsServerGamesAndPlaysAndSavesThem() {
        // Games and plays passed to signInWith are expected to arrive through sync and to be
        // written to the library cache.
        signInWith(game(102, "collection"), game(105, "wishlist"), play("p1", 102, "2026-11-01T10:00:00Z"))
        openTab("Игры")
        waitFor("Лесной совет")
        waitFor("Дракончики")
        assertTrue(prefs.getString("library_cache", null)!!.contains("p1"))
        openTab("Профиль")
        waitFor("Синхронизировано")
    }

    @Test
    fun failedSyncShowsErrorAndKeepsCachedGames() {
        signInWith(game(102, "collection"))
        // Replacing the stored token makes the sync at the next launch fail, while the cached
        // games must still show.
        prefs.edit().putString("jwt", "expired").commit()
        launch()
        openTab("Профиль")
        waitFor("Ошибка синхронизации")
        openTab("Игры")
        waitFor("Лесной совет")
    }

    @Test
    fun priceAndPlayKeptOfflineArePushedByTheNextSync() {
        signInWith(game(119, "collection"))
        openTab("Игры")
        click("Космические шахтёры")
        // The price edit and the finished play both happen offline, so they can only be saved
        // locally until the next sync.
        server.offline = true
        try {
            click("Изменить цену")
            type("3300")
            confirm("Сохранить")
            click("Начать партию")
            waitFor("Завершить · ").performClick()
            confirm("Выиграл")
            waitFor("Журнал партий")
            launch()
            openTab("Профиль")
            waitFor("Ошибка синхронизации")
        } finally {
            server.offline = false
        }
        syncFromProfile()
        // Both queued edits must reach the server and stay in the cache after a manual sync.
        assertTrue(pullFromServer().let { it.contains("\"my_price\":3300") && it.contains("\"won\":true") })
        assertTrue(prefs.getString("library_cache", null)!!.let { it.contains("\"my_price\":3300") && it.contains("\"won\":true") })
    }

    @Test
    fun homeSummarisesCollectionAndPlays() {
        signInWith(
            game(102, "collection", price = 4000), game(201, "collection"), game(105, "wishlist"), game(110, "preorder"),
            play("h1", 102, java.time.Instant.now().minusSeconds(86_400).toString(), won = true),
            play("h2", 102, java.time.Instant.now().minusSeconds(3 * 86_400).toString(), won = false),
        )
        waitFor("Коллекция")
        // The home total counts only owned games, and game 102 contributes its 4000 price to it.
        waitFor("5 990 ₽")
        waitFor("Последняя партия")
        waitFor("Топ по партиям")
        click("Вишлист")
        waitFor("Дракончики")
    }

    @Test
    fun gamesTabFiltersSearchesSortsAndSwitchesToGrid() {
        signInWith(game(102, "collection"), game(201, "collection"), game(105, "wishlist"), game(114, "collection"))
        openTab("Игры")
        // The filter chip labels carry counts: three owned games and one on the wishlist.
        waitFor("Владею 3")
        click("Вишлист 1")
        waitFor("Дракончики")
        waitUntilGone("Лесной совет")
        click("Все 4")
        click("Только дополнения 1")
        waitFor("Огни гавани: Штормы")
        click("Все типы")
        // The query is in capitals but still finds the game, because matching ignores case.
        type("ЛЕСНОЙ")
        waitUntilGone("Дракончики")
        waitFor("Лесной совет")
        // Typing an empty string clears the query before the sort is changed.
        type("")
        click("Сортировка: по имени")
        click("По году (новые первыми)")
        waitFor(hasContentDescription("Сортировка: по году (новые первыми)"))
        click("Показать плитку")
        waitFor(hasContentDescription("Показать список"))
        waitFor("Старая библиотека")
    }

    @Test
    fun guestSetsStatusPriceAndDeletesLocally() {
        enterAsGuest()
        click("Найти игру")
        type("Чайный")
        click("Чайный сад")
        click("Вишлист")
        openTab("Игры")
        click("Чайный сад")
        click("Изменить цену")
        type("2500")
        confirm("Сохранить")
        waitFor("2 500 ₽")
        click("Изменить цену")
        confirm("Убрать")
        waitUntilGone("2 500 ₽")
        click("Удалить")
        confirm("Удалить")
        waitFor("Списки пусты")
        // After the deletion the lists are empty, yet the cache is still expected to contain an
        // entry with id 106.
        assertTrue(prefs.getString("library_cache", null)!!.contains("\"id\":106"))
    }

    @Test
    fun signedInStatusAndDeleteArePushedAndResynced() {
        signIn()
        click("Найти игру")
        type("Пасечн")
        click("Пасечники")
        click("Владею")
        compose.waitUntil(15_000) { pullFromServer().contains("\"game_id\":116") }
        openTab("Игры")
        click("Пасечники")
        click("Изменить цену")
        type("1200")
        // The sync time is read before saving, so the wait below can tell when the price's re-sync
        // has landed.
        val syncedBefore = prefs.getString("last_sync_at", null)
        confirm("Сохранить")
        compose.waitUntil(15_000) { pullFromServer().contains("\"my_price\":1200") }
        // the re-sync after the price has to land before the deletion's own re-sync
        compose.waitUntil(15_000) { prefs.getString("last_sync_at", null) != syncedBefore }
        click("Удалить")
        confirm("Удалить")
        compose.waitUntil(15_000) { !pullFromServer().contains("\"game_id\":116") }
        waitFor("Списки пусты")
    }

    @Test
    fun importRefusesBadJsonAndReplacesGuestLibrary() {
        enterAsGuest()
        openTab("Профиль")
        click("Импорт JSON")
        // Invalid text must show an error and leave the library as it was.
        type("not json")
        click("Импортировать")
        waitFor("Не удалось прочитать JSON библиотеки")
        type("""{"games":[{"id":107,"name_en":"Polar Expedition","name_ru":"Полярная экспедиция","status":"collection"}],"plays":[]}""")
        click("Импортировать")
        openTab("Игры")
        waitFor("Полярная экспедиция")
    }

    @Test
    fun signedInImportPushesEveryGameAndPlay() {
        signIn()
        openTab("Профиль")
        click("Импорт JSON")
        // The import takes plays written in camelCase fields, and both the game and the play must
        // be pushed to the server.
        type("""{"games":[{"id":108,"status":"wishlist"}],"plays":[{"id":"i1","gameId":108,"playedAt":"2026-10-10T10:00:00Z","durationMinutes":30,"won":null}]}""")
        click("Импортировать")
        compose.waitUntil(15_000) { pullFromServer().let { it.contains("\"game_id\":108") && it.contains("\"i1\"") } }
        openTab("Игры")
        waitFor("Мастера мозаики")
    }

    @Test
    fun exportOpensDataUrlWithLibraryJson() {
        enterAsGuest()
        click("Найти игру")
        type("Ночной")
        click("Ночной рынок")
        click("Владею")
        openTab("Профиль")
        click("Экспорт JSON")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val url = intent.data.toString()
        assertTrue(url.startsWith("data:application/json;base64,"))
        // The export is a base64 data URL, and its decoded JSON must hold the owned game.
        val json = String(java.util.Base64.getDecoder().decode(url.substringAfter(",")))
        assertTrue(json.contains("\"id\":113") && json.contains("\"status\":\"collection\""))
    }
}
