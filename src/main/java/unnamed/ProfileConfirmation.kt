package unnamed

/**
 * One value for each profile action that needs confirming.
 */
private enum class ProfileConfirmation {
    Logout,
    DeleteAccount,
}
