/*
 * Talks to the backend through one Ktor client that decodes JSON and adds analytics headers to
 * every request. It covers sign-in, account deletion and sync. librarySnapshot pulls all changes
 * and keeps live user_games entries and plays. It then fetches each referenced game one request at
 * a time and merges in the entry's status and price. collection and library filter that snapshot.
 * Writes go through sync/push, either as given changes or as one hand-built price change.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The server root of every request; the JVM system property torlevel.api.root points it elsewhere. */
val API_ROOT: String = System.getProperty("torlevel.api.root") ?: "https://api-host.example/api/v1/public"

/**
 * Entry ids come first, skipping null game_id, then play ids. distinct keeps first occurrences, so
 * entries 3, 5 and plays 5, 7 give [3, 5, 7].
 */
fun requiredGameIds(userGames: List<SyncChange>, plays: List<Play>): List<Int> {
    val ids = mutableListOf<Int>()
    userGames.forEach { change -> change.game_id?.let(ids::add) }
    plays.forEach { ids.add(it.gameId) }
    return ids.distinct()
}

class ApiClient {
    /**
     * Response fields without a matching property are ignored instead of failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val http = HttpClient {
        install(ContentNegotiation) { json(json) }
        install(DefaultRequest) {
            analyticsHeaders().forEach { (key, value) -> header(key, value) }
        }
    }

    suspend fun login(idToken: String): AuthResponse =
        http.post("$API_ROOT/auth") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("provider" to "google", "id_token" to idToken))
        }.body()

    suspend fun collection(token: String): List<Game> {
        return library(token).filter { it.status == "collection" }
    }

    suspend fun library(token: String): List<Game> {
        return librarySnapshot(token).games
    }

    suspend fun librarySnapshot(token: String): LibrarySnapshot {
        val sync: SyncPullResponse = http.get("$API_ROOT/sync/pull") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }.body()
        val entries = sync.changes
            .filter { it.entity == "user_games" && !it.deleted && it.status in listOf("collection", "wishlist", "preorder") }
            .distinctBy { it.game_id }
        val plays = sync.changes.mapNotNull { change ->
            val playId = change.id ?: return@mapNotNull null
            val gameId = change.game_id ?: return@mapNotNull null
            val playedAt = change.played_at ?: return@mapNotNull null
            // A change missing id, game_id or played_at is dropped before its entity is checked. A
            // missing duration becomes 0.
            if (change.entity != "plays" || change.deleted) return@mapNotNull null
            Play(playId, gameId, playedAt, change.duration_minutes ?: 0, change.won)
        }
        val entriesByGameId = entries.associateBy { it.game_id }
        val ids = requiredGameIds(entries, plays)
        // Games that fail to load are skipped
        val games = ids.mapNotNull { gameId ->
            val entry = entriesByGameId[gameId]
            // Games referenced only by plays have no entry, so their status and my_price become
            // null. A failure for one game skips that game rather than failing the whole snapshot.
            runCatching { http.get("$API_ROOT/games/$gameId").body<Game>().copy(status = entry?.status, my_price = entry?.my_price) }.getOrNull()
        }
        return LibrarySnapshot(games, plays)
    }

    suspend fun deleteAccount(token: String) {
        http.delete("$API_ROOT/auth/account") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }
    }

    suspend fun syncPush(token: String, changes: List<SyncChange> = emptyList()): Int {
        val response: SyncPushResponse = http.post("$API_ROOT/sync/push") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(mapOf("changes" to changes))
        }.body()
        return response.applied
    }

    suspend fun setGamePrice(token: String, gameId: Int, status: String, myPrice: Int?, updatedAt: String): Int {
        val change = buildJsonObject {
            put("entity", "user_games")
            put("game_id", gameId)
            put("status", status)
            // A null price is sent as an explicit JSON null rather than left out.
            put("my_price", myPrice?.let { JsonPrimitive(it) } ?: JsonNull)
            put("updated_at", updatedAt)
        }
        val response: SyncPushResponse = http.post("$API_ROOT/sync/push") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(mapOf("changes" to listOf(change)))
        }.body()
        return response.applied
    }

}
