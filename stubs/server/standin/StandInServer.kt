// Stand-in for the app's server (auth, sync, games, catalog search and top list, expansions,
// preorders, screen-view analytics), which can't be had here. It serves the /api/v1/public paths
// that ApiClient, CatalogApi, PublishersApi and ClientAnalytics call, doing the work in memory from
// the data file stubs/server/data.json and the requests it gets. Covers are the PNGs in
// stubs/server/covers. ID tokens are read, not verified: no signature can be checked here.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One screen view as the server received it. */
data class ScreenView(val screen: String, val clientType: String?, val clientVersion: String?, val userSub: String?)

class StandInServer(dataDir: File = File("stubs/server"), port: Int = 0) {
    private val covers = File(dataDir, "covers")
    private val data = Json.parseToJsonElement(File(dataDir, "data.json").readText()).jsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val root: String get() = "http://127.0.0.1:${server.address.port}/api/v1/public"
    private val origin: String get() = "http://127.0.0.1:${server.address.port}"

    private val users = mutableMapOf<String, String>() // sub -> name
    private val tokens = mutableMapOf<String, String>() // bearer -> sub
    private val userGames = mutableMapOf<String, MutableMap<Int, JsonObject>>()
    private val plays = mutableMapOf<String, MutableMap<String, JsonObject>>()
    val screenViews: MutableList<ScreenView> = java.util.Collections.synchronizedList(mutableListOf())

    /** While set, every API request is dropped unanswered, as by a network that is down. */
    @Volatile
    var offline = false

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Throwable) {
                reply(exchange, 500, buildJsonObject { put("error", e.toString()) })
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        if (path.startsWith("/covers/")) {
            val file = File(covers, path.removePrefix("/covers/"))
            if (!file.isFile) return reply(exchange, 404, buildJsonObject { put("error", "not found") })
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.use { it.write(file.readBytes()) }
            return
        }
        if (offline) return exchange.close()
        val route = path.removePrefix("/api/v1/public/").trimEnd('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = if (method == "POST") exchange.requestBody.readBytes().decodeToString() else ""
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val sub = bearer?.let { tokens[it] }
        val parts = route.split('/')
        when {
            method == "POST" && route == "auth" -> login(exchange, Json.parseToJsonElement(body).jsonObject)
            method == "DELETE" && route == "auth/account" -> {
                sub ?: return unauthorized(exchange)
                users.remove(sub)
                userGames.remove(sub)
                plays.remove(sub)
                tokens.values.removeAll { it == sub }
                reply(exchange, 200, buildJsonObject { put("deleted", true) })
            }
            method == "GET" && route == "sync/pull" -> {
                sub ?: return unauthorized(exchange)
                val changes = userGames[sub].orEmpty().values + plays[sub].orEmpty().values
                reply(exchange, 200, buildJsonObject {
                    put("changes", JsonArray(changes))
                    put("server_time", Instant.now().toString())
                })
            }
            method == "POST" && route == "sync/push" -> {
                sub ?: return unauthorized(exchange)
                val changes = Json.parseToJsonElement(body).jsonObject["changes"]?.jsonArray.orEmpty()
                val applied = changes.count { apply(sub, it.jsonObject) }
                reply(exchange, 200, buildJsonObject { put("applied", applied) })
            }
            method == "GET" && route == "search" -> {
                val q = query["q"].orEmpty().trim().lowercase()
                val found = if (q.isEmpty()) emptyList() else games().filter { game ->
                    listOf("name_ru", "name_en").any { game.text(it)?.lowercase()?.contains(q) == true }
                }
                reply(exchange, 200, buildJsonObject { put("catalog", JsonArray(found)) })
            }
            method == "GET" && route == "games/top" -> {
                val limit = query["limit"]?.toIntOrNull() ?: 100
                val top = games().filter { it.int("bgg_rank") != null }.sortedBy { it.int("bgg_rank") }.take(limit)
                reply(exchange, 200, buildJsonObject { put("catalog", JsonArray(top)) })
            }
            method == "GET" && parts.size == 3 && parts[0] == "games" && parts[2] == "expansions" -> {
                val id = parts[1].toIntOrNull()
                val expansions = games().filter { id != null && it.int("base_game_id") == id }
                reply(exchange, 200, buildJsonObject { put("expansions", JsonArray(expansions)) })
            }
            method == "GET" && parts.size == 2 && parts[0] == "games" -> {
                val game = games().firstOrNull { it.int("id") == parts[1].toIntOrNull() }
                    ?: return reply(exchange, 404, buildJsonObject { put("error", "game not found") })
                reply(exchange, 200, game)
            }
            method == "GET" && route == "preorders" -> reply(exchange, 200, buildJsonObject { put("catalog", JsonArray(preorders())) })
            method == "POST" && route == "analytics/screen-view" -> {
                val screen = Json.parseToJsonElement(body).jsonObject.text("screen").orEmpty()
                screenViews += ScreenView(
                    screen,
                    exchange.requestHeaders.getFirst("X-Client-Type"),
                    exchange.requestHeaders.getFirst("X-Client-Version"),
                    sub,
                )
                reply(exchange, 200, buildJsonObject { put("recorded", true) })
            }
            else -> reply(exchange, 404, buildJsonObject { put("error", "no route $method $route") })
        }
    }

    /** Reads the ID token's payload (sub, email, name), finds or creates that user, hands out a bearer. */
    private fun login(exchange: HttpExchange, request: JsonObject) {
        val idToken = request.text("id_token").orEmpty()
        val payload = idToken.split('.').getOrNull(1)?.let {
            runCatching { Json.parseToJsonElement(Base64.getUrlDecoder().decode(it.trimEnd('=')).decodeToString()).jsonObject }.getOrNull()
        }
        val sub = payload?.text("sub") ?: return reply(exchange, 401, buildJsonObject { put("error", "bad id_token") })
        val name = users.getOrPut(sub) { payload.text("name") ?: payload.text("email") ?: sub }
        val token = UUID.randomUUID().toString()
        tokens[token] = sub
        reply(exchange, 200, buildJsonObject {
            put("token", token)
            put("name", name)
        })
    }

    /** Applies one pushed change; an older updated_at than the stored row's leaves the row as it is. */
    private fun apply(sub: String, change: JsonObject): Boolean {
        val updatedAt = change.text("updated_at").orEmpty()
        val deleted = change["deleted"]?.jsonPrimitive?.booleanOrNull == true
        return when (change.text("entity")) {
            "user_games" -> {
                val gameId = change.int("game_id") ?: return false
                val rows = userGames.getOrPut(sub) { mutableMapOf() }
                if (updatedAt < rows[gameId]?.text("updated_at").orEmpty()) return false
                if (deleted) rows.remove(gameId) else rows[gameId] = row(change, "entity", "game_id", "status", "my_price", "updated_at")
                true
            }
            "plays" -> {
                val id = change.text("id") ?: return false
                val rows = plays.getOrPut(sub) { mutableMapOf() }
                if (updatedAt < rows[id]?.text("updated_at").orEmpty()) return false
                if (deleted) rows.remove(id) else rows[id] = row(change, "entity", "id", "game_id", "played_at", "duration_minutes", "won", "updated_at")
                true
            }
            else -> false
        }
    }

    private fun row(change: JsonObject, vararg keys: String) = JsonObject(
        keys.associateWith { change[it] ?: JsonNull } + ("deleted" to JsonPrimitive(false)),
    )

    private fun games(): List<JsonObject> = data.getValue("games").jsonArray.map { withCover(it.jsonObject) }

    /** Preorder dates are kept in the data file as days from today, so the tabs stay filled. */
    private fun preorders(): List<JsonObject> = data.getValue("preorders").jsonArray.map { element ->
        val preorder = withCover(element.jsonObject)
        JsonObject(preorder.mapValues { (key, value) ->
            if (key.endsWith("_start") || key == "release_date") {
                value.jsonPrimitive.intOrNull?.let { JsonPrimitive(LocalDate.now().plusDays(it.toLong()).toString()) } ?: value
            } else value
        })
    }

    private fun withCover(game: JsonObject): JsonObject {
        val cover = game.text("image_url") ?: return game
        return JsonObject(game + ("image_url" to JsonPrimitive(if (cover.startsWith("/")) origin + cover else cover)))
    }

    private fun unauthorized(exchange: HttpExchange) {
        val bytes = "unauthorized".encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "text/plain")
        exchange.sendResponseHeaders(401, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = body.toString().encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
}
