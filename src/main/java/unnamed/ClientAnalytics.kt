/*
 * Sends screen-view analytics as JSON POST requests to the API root through a dedicated Ktor
 * client. Every request carries the client type and version headers built by analyticsHeaders. A
 * bearer token is added only when one is passed.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

private val analyticsJson = Json {
    // Lets responses decode even when they contain fields the models do not declare.
    ignoreUnknownKeys = true
}

private val analyticsHttp = HttpClient {
    install(ContentNegotiation) {
        json(analyticsJson)
    }
}

fun analyticsHeaders(): List<Pair<String, String>> = listOf(
    "X-Client-Type" to currentClientType(),
    "X-Client-Version" to BuildInfo.VERSION,
)

/**
 * Если [token] задан — запрос уходит с заголовком Authorization.
 * Без токена шлётся анонимная аналитика.
 */
suspend fun reportScreenView(
    screen: String,
    token: String? = null,
) {
    analyticsHttp.post("$API_ROOT/analytics/screen-view") {
        analyticsHeaders().forEach { (name, value) -> header(name, value) }
        if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
        contentType(ContentType.Application.Json)
        // The single-entry map is serialized to a JSON object with one screen field.
        setBody(mapOf("screen" to screen))
    }
}
