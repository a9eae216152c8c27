/*
 * Builds the key for an index by passing that index and its item to key.
 */
package unnamed

private class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
