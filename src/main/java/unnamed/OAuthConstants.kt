/*
 * Holds the Google OAuth client identifier as a compile-time constant.
 */
package unnamed

const val GOOGLE_CLIENT_ID = ""
