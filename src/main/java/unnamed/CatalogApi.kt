/*
 * Fetches board-game catalog data over HTTP with one shared Ktor client and decodes the JSON
 * replies. Each function builds a GET request under API_ROOT, executes it through catalogHttp and
 * unwraps the reply, taking the catalog or expansions list from its wrapper or returning a single
 * game as is. Every request carries the analytics headers added by DefaultRequest.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Unknown keys are ignored, so replies with fields that CatalogResponse or CatalogGame do not
 * declare still decode.
 */
private val catalogJson = Json { ignoreUnknownKeys = true }

// Клиент каталога: JSON-сериализация и заголовки аналитики в каждом запросе
private val catalogHttp = HttpClient {
    install(ContentNegotiation) { json(catalogJson) }
    install(DefaultRequest) { analyticsHeaders().forEach { (name, value) -> header(name, value) } }
}

// Обращение к бэку
suspend fun searchCatalog(query: String): List<CatalogGame> {
    val q = query.trim()
    // A blank query such as "  " trims to empty and returns an empty list without a network call.
    if (q.isEmpty()) return emptyList()
    return HttpStatement(HttpRequestBuilder().apply {
        url("$API_ROOT/search")
        parameter("q", q)
        method = HttpMethod.Get
    }, catalogHttp).execute().body<CatalogResponse>().catalog
}

suspend fun topBgg(limit: Int = 100): List<CatalogGame> {
    // A limit of 0 is sent as limit=0, while a negative one throws IllegalArgumentException before
    // any request.
    require(limit >= 0) { "Лимит не может быть отрицательным" }
    return HttpStatement(HttpRequestBuilder().apply {
        url("$API_ROOT/games/top")
        parameter("limit", limit)
        method = HttpMethod.Get
    }, catalogHttp).execute().body<CatalogResponse>().catalog
}

/**
 * This endpoint returns a bare game object with no wrapper.
 */
suspend fun catalogGame(gameId: Int): CatalogGame {
    return HttpStatement(HttpRequestBuilder().apply {
        url("$API_ROOT/games/$gameId")
        method = HttpMethod.Get
    }, catalogHttp).execute().body<CatalogGame>()
}

suspend fun gameExpansions(gameId: Int): List<CatalogGame> {
    return HttpStatement(HttpRequestBuilder().apply {
        url("$API_ROOT/games/$gameId/expansions")
        method = HttpMethod.Get
    }, catalogHttp).execute().body<ExpansionsResponse>().expansions
}
