package unnamed

/**
 * Resolves the lazy list key of the game at the given index.
 */
internal class LibraryGamesKey(
    private val key: (Game) -> Any,
    private val items: List<Game>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
