/*
 * Holds one shared function object that ignores its argument and returns null.
 */
package unnamed

private object PublishersNullFunction : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
