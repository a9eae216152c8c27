package unnamed

/**
 * Resolves the lazy list key of the row at the given index.
 */
internal class LibraryRowsKey(
    private val key: (List<Game>) -> Any,
    private val items: List<List<Game>>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
