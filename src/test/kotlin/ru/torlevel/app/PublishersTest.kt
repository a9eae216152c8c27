/*
 * Checks the announcements tab two ways: through the running app, where taps switch between
 * running and coming preorders, filter by publisher and open a shop link; and through the pure
 * functions that split preorders by date, format month-year labels and decode preorder prices. The
 * UI tests use the base class's server, and the load-failure test takes that server offline and
 * then brings it back.
 */
package ru.torlevel.app

import java.time.LocalDate
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PublisherPreorder
import unnamed.activePublisherPreorders
import unnamed.expectedPublisherPreorders
import unnamed.formatPublisherMonthYear

/** Job 17: the announcements tab, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
class PublishersTest : AppTest() {
    @Test
    fun announcementsSplitByStartFilterByPublisherAndOpenTheGame() {
        enterAsGuest()
        openTab("Анонсы")
        waitFor("Лунный сад")
        // The expected label is computed from today rather than fixed, so the check moves with the
        // clock like the dated preorders it looks for.
        waitFor(formatPublisherMonthYear(LocalDate.now().minusDays(40).toString())!!)
        waitUntilGone("Бумажные королевства")
        click("Скоро")
        waitFor("Бумажные королевства")
        waitUntilGone("Лунный сад")
        waitUntilGone("Старый карьер")
        click("Все издатели")
        click("Северный ветер")
        waitFor("У издателя нет игр в этой вкладке")
        click("Показать всех")
        waitFor("Ледяные великаны")
        click("Идут")
        click("Все издатели")
        click("Игровой дом")
        waitFor("Хранители прилива")
        waitUntilGone("Лунный сад")
        click("Хранители прилива")
        waitFor("Предзаказ от издательства «Игровой дом»")
        click("Открыть предзаказ")
        // Robolectric records started activities instead of running them, and nextStartedActivity
        // takes the next recorded intent, whose data must be the preorder's shop link.
        assertEquals("https://shop.example/preorder/303", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
    }

    @Test
    fun loadFailureShowsErrorWithRetry() {
        enterAsGuest()
        server.offline = true
        // The finally brings the server back even if the wait fails, so the retry below gets an
        // answer.
        try {
            openTab("Анонсы")
            waitFor("Не удалось загрузить предзаказы")
        } finally {
            server.offline = false
        }
        click("Повторить")
        waitFor("Лунный сад")
    }

    @Test
    fun runningAndComingPreordersAreSplitAndOrdered() {
        fun preorder(id: Int, start: String?, sale: String?) = PublisherPreorder(id, preorder_start = start, sale_start = sale)
        val games = listOf(
            preorder(1, "2026-12-01", "2027-01-01"),
            preorder(2, "2026-12-10", null),
            preorder(3, "2026-11-01", "2026-12-16"),
            preorder(4, "2026-12-20", "2027-02-01"),
            preorder(5, "2026-12-17", null),
            preorder(6, null, null),
        )
        // Worked case for 2026-12-16: 1 and 2 have started and have no sale yet, 3 is out because
        // its sale begins that day, and 6 has no dates; running ones come latest start first, so 2
        // (12-10) precedes 1 (12-01), while coming ones come earliest first, so 5 (12-17) precedes
        // 4 (12-20).
        assertEquals(listOf(2, 1), activePublisherPreorders(games, "2026-12-16").map { it.id })
        assertEquals(listOf(5, 4), expectedPublisherPreorders(games, "2026-12-16").map { it.id })
    }

    @Test
    fun monthYearDatesAndPreorderNumbers() {
        assertEquals("март 2027", formatPublisherMonthYear("2027-03-15T10:00:00Z"))
        assertNull(formatPublisherMonthYear("2027-13-01"))
        assertNull(formatPublisherMonthYear("2027/03/01"))
        assertNull(formatPublisherMonthYear(null))
        // A price sent as a JSON string is read as a number, and a null rating is accepted; a
        // non-numeric string fails the whole decode rather than giving null.
        assertEquals(12.5, Json.decodeFromString<PublisherPreorder>("""{"id":1,"price":"12.5","bgg_rating":null}""").price)
        assertThrows(NumberFormatException::class.java) { Json.decodeFromString<PublisherPreorder>("""{"id":1,"price":"soon"}""") }
    }
}
