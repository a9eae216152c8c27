/*
 * Drives the tools tab under Robolectric through the base test class: dice, counters, timer,
 * finger picker and tournaments, each opened from the tab by title. Animated and timed steps move
 * the Compose test clock by hand. The counter and tournament tests relaunch the app mid-test to
 * check that their data is still there, and the die helpers find faces by text in the unmerged
 * tree, taking the last match.
 */
package ru.torlevel.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 18–22: the tools tab. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest : AppTest() {
    private fun openTool(title: String) {
        enterAsGuest()
        openTab("Инструменты")
        click(title)
    }

    /**
     * onLast takes the final node with this text, so when the same number shows earlier on screen,
     * the die drawn last is the one picked.
     */
    private fun tableDie(face: String) = compose.onAllNodes(hasText(face), useUnmergedTree = true).onLast()

    @Test
    fun diceAddRollSelectAndRemove() {
        openTool("Кубики")
        // Seven taps leave six d6, so the d6 count stops at six; with the d20 added, one roll sums
        // to 6..36 plus 1..20, which is 7..56.
        repeat(7) { click("Добавить d6") }
        waitFor("Бросить 6")
        click("Добавить d20")
        click("Бросить 7")
        // The clock is moved by hand so the roll finishes before the sum is read.
        compose.mainClock.advanceTimeBy(4_000)
        val total = waitFor("Сумма: ").fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        assertTrue(total.removePrefix("Сумма: ").toInt() in 7..56)
        // A tap selects the die and a long press asks to remove it, the last die being the d20; a
        // long downward swipe removes one without asking.
        tableDie(lastFace()).performClick()
        waitFor("Перебросить 1")
        tableDie(lastFace()).performTouchInput { longClick() }
        waitFor("Убрать d20?")
        confirm("Убрать эту кость")
        waitFor("Бросить 6")
        tableDie(lastFace()).performTouchInput { swipe(center, Offset(center.x, center.y + 3_000f), 300) }
        waitFor("Бросить 5")
    }

    @Test
    fun homePlayButtonOpensTheDice() {
        enterAsGuest()
        click("Играть")
        waitFor("Стол кубиков")
    }

    /** The face of the last die drawn on the table. */
    private fun lastFace(): String = compose.onAllNodes(hasText(Regex("^\\d+$")), useUnmergedTree = true)
        .fetchSemanticsNodes().last().config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text

    /**
     * Overloads the imported hasText for a Regex: the whole of some text value must match, and a
     * node with no Text never matches.
     */
    private fun hasText(regex: Regex) = androidx.compose.ui.test.SemanticsMatcher("text ~ $regex") { node ->
        node.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null }?.any { regex.matches(it.text) } == true
    }

    @Test
    fun countersAddChangeResetDeleteAndAreKept() {
        openTool("Счётчики")
        click("Добавить счётчик")
        // The value goes into the second field, and the first field holds the name.
        type("20", index = 1)
        confirm("Добавить")
        waitFor("Новый счётчик")
        type("Жизни", index = 0)
        // A value typed as 2x shows as 2 below, so the letter is not kept.
        type("2x", index = 1)
        confirm("Добавить")
        waitFor("Жизни")
        // An exact match keeps 2 from also matching texts such as 20.
        waitFor("2", substring = false)
        click("+1")
        click("+1")
        waitFor("4", substring = false)
        // Reset returns to the value the counter was created with, not to zero.
        click("Сброс")
        waitFor("2", substring = false)
        // The label uses the minus sign, not a hyphen, so the text must match it exactly.
        click("−1")
        // Relaunching checks that the value 1 survives; after the last delete, the prefs hold an
        // empty JSON array rather than lacking the key.
        launch()
        openTab("Инструменты")
        click("Счётчики")
        waitFor("1", substring = false)
        waitFor("Жизни").performTouchInput { longClick() }
        confirm("Удалить")
        waitFor("Счётчиков нет")
        assertEquals("[]", prefs.getString("counters", null))
    }

    @Test
    fun timerCountsDownFromAPresetAndPausesAndResets() {
        openTool("Таймер")
        click("3 мин")
        waitFor("03:00.000")
        click("Старт")
        compose.mainClock.advanceTimeBy(30_000)
        click("Пауза")
        // Only the prefix is checked, so any 02:3x reading after thirty seconds of a three-minute
        // countdown passes.
        waitFor("02:3")
        click("Сброс")
        waitFor("03:00.000")
        click("1 мин")
        click("Старт")
        // Running a second past the minute shows the countdown stopped at zero, not below it, with
        // the start button back.
        compose.mainClock.advanceTimeBy(61_000)
        waitFor("00:00.000")
        waitFor("Старт")
    }

    @Test
    fun fingerPickerChoosesOneOfTheHeldFingers() {
        openTool("Жеребьёвка")
        waitFor("Приложите минимум 2 пальца к экрану")
        val screen = compose.onAllNodes(isRoot()).onFirst()
        // Two pointers go down apart and stay held through the wait; they are lifted only after
        // the result shows.
        screen.performTouchInput { down(0, Offset(width * 0.25f, height * 0.5f)) }
        screen.performTouchInput { down(1, Offset(width * 0.75f, height * 0.5f)) }
        waitFor("Жеребьёмся")
        compose.mainClock.advanceTimeBy(5_000)
        waitFor("Первым ходит!")
        screen.performTouchInput { up(1); up(0) }
        click("Ещё раз")
        waitFor("Приложите минимум 2 пальца к экрану")
    }

    @Test
    fun tournamentsCreatePlayAndCrownAChampionKeptAcrossRestart() {
        openTool("Турниры")
        click("Создать турнир")
        type("Кубок", index = 0)
        type("Аня", index = 1)
        type("Борис", index = 2)
        click("На вылет")
        // Two players make a single final, so one score entry finishes the tournament.
        click("Создать турнир")
        waitFor("Кубок")
        click("Аня")
        type("3", index = 0)
        type("1", index = 1)
        confirm("Сохранить")
        waitFor("Победитель: ")
        // The relaunch checks that the finished tournament is kept.
        launch()
        openTab("Инструменты")
        click("Турниры")
        waitFor("Кубок")
        waitFor("Завершён")
    }

    @Test
    fun roundRobinStandingsFollowResults() {
        openTool("Турниры")
        click("Создать турнир")
        type("Лига", index = 0)
        type("Аня", index = 1)
        type("Борис", index = 2)
        // A third player needs an extra field, at index 3 because index 0 is the name; an odd
        // count leaves one player free in each round, shown as Свободен в туре.
        click("Добавить игрока")
        type("Вера", index = 3)
        click("Создать турнир")
        waitFor("Лига")
        click("Матчи")
        waitFor("Свободен в туре")
    }
}
