/*
 * Finds the tournament at an index and returns whatever contentType gives for it.
 */
package unnamed

private class ItemContentTypeAtIndex(
    private val contentType: (Tournament) -> Any?,
    private val items: List<Tournament>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
