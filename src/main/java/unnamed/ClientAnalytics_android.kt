/*
 * Supplies the fixed client type mobile, which analyticsHeaders sends as X-Client-Type.
 */
package unnamed

fun currentClientType(): String = "mobile"
