/*
 * Returns null as the content type for an index, but reads items at that index first, so an
 * out-of-range index still throws.
 */
package unnamed

private class DefaultIndexedContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
