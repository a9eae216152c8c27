package unnamed

/**
 * Resolves the lazy list content type of the row at the given index.
 */
internal class LibraryRowsContentType(
    private val contentType: (List<Game>) -> Any?,
    private val items: List<List<Game>>,
) : (Int) -> Any? {
    /**
     * A null from contentType is returned to the list unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
