/*
 * Returns the key that key computes for the tournament at the given index.
 */
package unnamed

private class ItemKeyAtIndex(
    private val key: (Tournament) -> Any,
    private val items: List<Tournament>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
