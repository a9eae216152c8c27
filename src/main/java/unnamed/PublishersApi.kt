/*
 * Fetches publisher preorders over HTTP with a shared Ktor client and returns the catalog from the
 * response.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

private val preordersJson = Json { ignoreUnknownKeys = true }
private val preordersHttp = HttpClient {
    install(ContentNegotiation) { json(preordersJson) }
    // Non-2xx responses throw instead of being parsed, so loadPreorders fails on server errors.
    expectSuccess = true
}

private val PREORDERS_URL = "$API_ROOT/preorders"

internal suspend fun loadPreorders(): List<PublisherPreorder> =
    preordersHttp.get(PREORDERS_URL).body<PreordersResponse>().catalog
