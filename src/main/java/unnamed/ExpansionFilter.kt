/*
 * Filter options for base games versus expansions, each carrying its Russian display label.
 */
package unnamed

enum class ExpansionFilter(val label: String) {
    All("Все типы"),
    BaseOnly("Без дополнений"),
    ExpansionsOnly("Только дополнения")
}
