package unnamed

/**
 * Resolves the lazy list content type of the game at the given index.
 */
internal class LibraryGamesContentType(
    private val contentType: (Game) -> Any?,
    private val items: List<Game>,
) : (Int) -> Any? {
    /**
     * A null from contentType is returned to the list unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
