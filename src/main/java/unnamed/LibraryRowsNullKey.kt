/*
 * Ignores whatever argument it receives and always returns null.
 */
package unnamed

internal object LibraryRowsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
