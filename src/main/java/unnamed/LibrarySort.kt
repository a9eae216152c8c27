/*
 * Library sort orders, each carrying a Russian-language label string.
 */
package unnamed

enum class LibrarySort(val label: String) {
    Name("По имени"),
    Year("По году (новые первыми)"),
    Plays("По числу партий"),
    Recent("Недавно играли")
}
