/*
 * Profile actions that need user confirmation before they proceed.
 */
package unnamed

internal enum class ProfileConfirmation {
    Logout,
    DeleteAccount,
}
