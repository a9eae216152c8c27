package unnamed

/**
 * Android builds always report their client type as mobile.
 */
actual fun currentClientType(): String = "mobile"
