// Stand-in for Google's sign-in service. Under Robolectric the framework credential manager that
// androidx.credentials calls on SDK 35 never answers, so this shadow of
// android.credentials.CredentialManager (registered for every Robolectric run in
// robolectric.properties) answers getCredential itself: with the test account named by the JVM
// system property torlevel.test.account ("email" or "email,Display Name") it returns a Google ID
// token credential, built with the real googleid library, whose unsigned ID token carries that
// account and the request's nonce; with no account set it answers "no credential".
package standin.credentials

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = CredentialManager::class, minSdk = 34)
class ShadowCredentialManager {
    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val account = System.getProperty("torlevel.test.account").orEmpty().trim()
        val option = request.credentialOptions.firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        if (account.isEmpty() || option == null) {
            executor.execute { callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no account")) }
            return
        }
        val email = account.substringBefore(',').trim()
        val name = account.substringAfter(',', email.substringBefore('@')).trim()
        val nonce = GetGoogleIdOption.createFrom(option.credentialRetrievalData).nonce
        val credential = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setDisplayName(name)
            .setIdToken(idToken(email, name, nonce))
            .build()
        executor.execute {
            callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data)))
        }
    }

    /** An unsigned JWT: header and payload, empty signature. */
    private fun idToken(email: String, name: String, nonce: String?): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".encodeToByteArray())
        val payload = buildJsonObject {
            put("sub", "test-" + email.lowercase())
            put("email", email)
            put("name", name)
            nonce?.let { put("nonce", it) }
            put("iat", System.currentTimeMillis() / 1000)
        }
        return "$header.${encoder.encodeToString(payload.toString().encodeToByteArray())}."
    }
}
