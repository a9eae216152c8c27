/*
 * Converts the library snapshot, counters, tournaments and pending sync changes to JSON and back
 * through one shared Json instance that skips unknown keys.
 */
package unnamed

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private val libraryJson = Json {
    // Lets decoding succeed when the stored JSON carries fields that the classes lack.
    ignoreUnknownKeys = true
}

internal fun encodeLibrarySnapshot(snapshot: LibrarySnapshot): String =
    libraryJson.encodeToString(snapshot)

/**
 * Null, blank and undecodable text all give null, so a caller cannot tell a missing cache from a
 * corrupt one.
 */
internal fun decodeLibrarySnapshot(text: String?): LibrarySnapshot? {
    if (text.isNullOrBlank()) return null
    return runCatching { libraryJson.decodeFromString<LibrarySnapshot>(text) }.getOrNull()
}

internal fun encodeCounters(counters: List<CounterRecord>): String =
    libraryJson.encodeToString(counters)

internal fun encodeTournaments(tournaments: List<Tournament>): String =
    libraryJson.encodeToString(tournaments)

internal fun encodeSyncChanges(changes: List<SyncChange>): String =
    libraryJson.encodeToString(changes)

/**
 * Unlike the other decoders, this one returns an empty list on failure rather than null.
 */
internal fun decodeSyncChanges(text: String?): List<SyncChange> {
    if (text.isNullOrBlank()) return emptyList()
    return runCatching { libraryJson.decodeFromString<List<SyncChange>>(text) }.getOrDefault(emptyList())
}

internal fun decodeCounters(text: String?): List<CounterRecord>? {
    if (text.isNullOrBlank()) return null
    return runCatching { libraryJson.decodeFromString<List<CounterRecord>>(text) }.getOrNull()
}

internal fun decodeTournaments(text: String?): List<Tournament>? {
    if (text.isNullOrBlank()) return null
    return runCatching { libraryJson.decodeFromString<List<Tournament>>(text) }.getOrNull()
}
