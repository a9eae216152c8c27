/*
 * Compile-time constants for the build's version and hash, inlined wherever they are read.
 */
package unnamed

object BuildInfo {
    const val VERSION = "1.17.2"
    const val HASH    = "bc1abde"
}
