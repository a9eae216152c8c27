/*
 * Sets out how the user session and the guest-mode flag are read, saved and cleared.
 */
package unnamed

interface SessionStorage {
    fun readSession(): UserSession?
    fun saveSession(session: UserSession)
    fun clearSession()
    fun readGuestMode(): Boolean
    fun saveGuestMode(enabled: Boolean)
}
