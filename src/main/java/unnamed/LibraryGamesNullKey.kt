/*
 * Ignores whatever argument it receives and always returns null.
 */
package unnamed

internal object LibraryGamesNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
