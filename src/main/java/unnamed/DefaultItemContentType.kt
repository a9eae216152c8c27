/*
 * Returns null as the content type for any item it is given.
 */
package unnamed

private object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
