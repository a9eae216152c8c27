/*
 * Keeps the app's local state in one private SharedPreferences file and runs Google sign-in
 * through Credential Manager. For sign-in, a caller saves an OAuthSession, then calls launchOAuth
 * with its nonce. The asynchronous Credential Manager callback writes either a "native-id-token:"
 * or a "native-error:" string under oauth_callback, and consumeOAuthCallback later reads that
 * string once and deletes it. The session, guest flag, sync metadata, pending changes, library
 * cache, active party, counters and tournaments each live under their own keys, with encoding done
 * by helper functions. Every write uses apply(), so reads see the new value at once while the disk
 * commit happens in the background.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.UUID

/**
 * Мост к возможностям платформы (Android): открытие URL,
 * вход через Google и хранение данных в SharedPreferences.
 */
class PlatformBridge(
    internal val activity: ComponentActivity,
) : OAuthBridge, SessionStorage {
    /**
     * Bound to the activity; only launchOAuth uses it.
     */
    private val credentialManager = CredentialManager.create(activity)
    /**
     * Every key of this class shares this one file, so the key list in clearSession alone decides
     * what survives sign-out.
     */
    private val preferences: SharedPreferences =
        activity.getSharedPreferences(
            "torlevel_kmp",
            Context.MODE_PRIVATE,
    )

    override fun oauthClientId(): String = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

    /**
     * A random UUID's 36 characters minus its four dashes gives 32 lowercase hex characters.
     */
    override fun newToken(): String =
        UUID.randomUUID().toString().replace("-", "")

    override fun oauthRedirectUri(): String = "ru.torlevel.kmp://oauth/callback"

    /**
     * All three keys go in one edit, so they are written together.
     */
    override fun saveOAuthSession(session: OAuthSession) {
        preferences.edit()
            .putString("oauth_state", session.state)
            .putString("oauth_nonce", session.nonce)
            .putString("oauth_return", session.returnTo)
            .apply()
    }

    /**
     * Returns null unless both state and nonce are stored; a missing return path falls back to
     * "/profile". Reading does not remove these keys.
     */
    override fun readOAuthSession(): OAuthSession? {
        val state = preferences.getString("oauth_state", null) ?: return null
        val nonce = preferences.getString("oauth_nonce", null) ?: return null

        return OAuthSession(
            state = state,
            nonce = nonce,
            returnTo = preferences.getString("oauth_return", null) ?: "/profile",
        )
    }

    /**
     * The nonce is passed into the Google ID option so the returned ID token carries it. Turning
     * off the authorized-accounts filter offers every Google account on the device. The method
     * returns at once, and its outcome reaches callers only through the stored callback string.
     */
    override fun launchOAuth(url: String, nonce: String) {
        // Google Sign-In через Credential Manager; результат сохраняется как callback.
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
            .setNonce(nonce)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // Callbacks run on the main thread. With no cancellation signal, the request cannot be
        // cancelled from here.
        credentialManager.getCredentialAsync(
            context = activity,
            request = request,
            cancellationSignal = null,
            executor = ContextCompat.getMainExecutor(activity),
            callback = object : CredentialManagerCallback<
                GetCredentialResponse,
                GetCredentialException,
            > {
                override fun onResult(result: GetCredentialResponse) {
                    val credential = result.credential
                    // A token is taken only when the credential is a Google ID token. If
                    // createFrom throws on malformed data, runCatching turns that into null, which
                    // is handled the same way as a wrong credential type.
                    val googleCredential = credential
                        .takeIf {
                            it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                        }
                        ?.let {
                            runCatching {
                                GoogleIdTokenCredential
                                    .createFrom(it.data)
                                    .idToken
                            }.getOrNull()
                        }

                    // The prefix lets whoever consumes the callback tell a token from an error.
                    if (googleCredential != null) {
                        saveCallback("native-id-token:$googleCredential")
                    } else {
                        saveCallback(
                            "native-error:неподдерживаемый ответ Google",
                        )
                    }
                }

                override fun onError(error: GetCredentialException) {
                    saveCallback(
                        "native-error:${googleSignInError(error)}",
                    )
                }
            },
        )
    }

    /**
     * Cancellation and missing accounts get fixed messages. Any other failure is reported by its
     * class's simple name; for example, GetCredentialUnknownException yields
     * "GetCredentialUnknownException".
     */
    private fun googleSignInError(error: GetCredentialException): String = when (error) {
        is GetCredentialCancellationException -> "вход отменён"
        is NoCredentialException -> "Google-аккаунты не найдены на устройстве"
        else -> error.javaClass.simpleName
    }

    /**
     * Overwrites any earlier callback that has not been consumed yet.
     */
    fun saveCallback(callback: String) {
        preferences.edit().putString("oauth_callback", callback).apply()
    }

    /**
     * Read-then-remove: a second call returns null until a new sign-in result is saved.
     */
    override fun consumeOAuthCallback(): String? {
        val callback = preferences.getString("oauth_callback", null) ?: return null
        preferences.edit().remove("oauth_callback").apply()
        return callback
    }

    /**
     * A stored jwt is required; a missing name becomes an empty string.
     */
    override fun readSession(): UserSession? {
        val token = preferences.getString("jwt", null) ?: return null
        return UserSession(token, preferences.getString("name", null) ?: "")
    }

    /**
     * Saving a signed-in session also ends guest mode.
     */
    override fun saveSession(session: UserSession) {
        preferences.edit()
            .putString("jwt", session.token)
            .putString("name", session.name)
            .remove("guest_mode")
            .apply()
    }

    override fun clearSession() {
        // The library cache, counters, tournaments, active party and OAuth keys are kept. Only the
        // session, the guest flag, the last sync time and the account's unpushed changes are removed.
        preferences.edit()
            .remove("jwt")
            .remove("name")
            .remove("guest_mode")
            .remove("last_sync_at")
            .remove("pending_changes")
            .apply()
    }

    override fun readGuestMode(): Boolean =
        preferences.getBoolean("guest_mode", false)

    /**
     * Disabling removes the key rather than storing false; readGuestMode reports false either way.
     */
    override fun saveGuestMode(enabled: Boolean) {
        preferences.edit().apply {
            if (enabled) putBoolean("guest_mode", true) else remove("guest_mode")
        }.apply()
    }

    /**
     * Hands the parsed URI to whatever app handles ACTION_VIEW for its scheme, using the activity
     * as the launching context.
     */
    fun openUrl(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * When nothing is cached, null is passed straight to the decoder.
     */
    fun readLibrary(): LibrarySnapshot? =
        decodeLibrarySnapshot(preferences.getString("library_cache", null))

    fun saveLibrary(snapshot: LibrarySnapshot) {
        preferences.edit().putString(
            "library_cache",
            encodeLibrarySnapshot(snapshot),
        ).apply()
    }

    /** Changes whose push failed; the next sync pushes them first. */
    fun readPendingChanges(): List<SyncChange> =
        decodeSyncChanges(preferences.getString("pending_changes", null))

    /**
     * An empty list is stored in its encoded form; the key is not removed.
     */
    fun savePendingChanges(changes: List<SyncChange>) {
        preferences.edit().putString("pending_changes", encodeSyncChanges(changes)).apply()
    }

    fun readLastSyncAt(): String? =
        preferences.getString("last_sync_at", null)

    /**
     * Passing null removes the key, so readLastSyncAt then returns null.
     */
    fun saveLastSyncAt(value: String?) {
        preferences.edit().apply {
            if (value == null) remove("last_sync_at") else putString("last_sync_at", value)
        }.apply()
    }

    /**
     * Both parts are required. The game id is stored as text, and a value that does not parse as
     * an Int yields null.
     */
    fun readActiveParty(): ActiveParty? {
        val gameId = preferences.getString("active_party_game_id", null)?.toIntOrNull()
            ?: return null
        val startedAt = preferences.getString("active_party_started_at", null)
            ?: return null
        return ActiveParty(gameId, startedAt)
    }

    /**
     * Null clears both keys in a single edit, so one is never left without the other.
     */
    fun saveActiveParty(party: ActiveParty?) {
        preferences.edit().apply {
            if (party == null) {
                remove("active_party_game_id")
                remove("active_party_started_at")
            } else {
                putString("active_party_game_id", party.gameId.toString())
                putString("active_party_started_at", party.startedAt)
            }
        }.apply()
    }

    /**
     * Returns whatever the decoder makes of the stored string, including null when the key is
     * absent.
     */
    fun readCounters(): List<CounterRecord>? =
        decodeCounters(preferences.getString("counters", null))

    fun saveCounters(counters: List<CounterRecord>) {
        preferences.edit()
            .putString("counters", encodeCounters(counters))
            .apply()
    }

    /**
     * As with counters, the absent key reaches the decoder as null.
     */
    fun readTournaments(): List<Tournament>? =
        decodeTournaments(preferences.getString("tournaments", null))

    fun saveTournaments(tournaments: List<Tournament>) {
        preferences.edit()
            .putString("tournaments", encodeTournaments(tournaments))
            .apply()
    }

}
