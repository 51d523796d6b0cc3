/*
 * Backs the portal and bot screens. Each remote feature calls a named backend function through one
 * shared client, parses the JSON reply and hands typed records to a callback. Bot chat is
 * rewritten to BotHistoryStore on every append, so the stored history mirrors the in-memory list.
 * A failed fetch never calls its callback, so screens keep what they showed before.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.UriHandler
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.BotHistoryStore
import com.peltarix.welnelio.composeapp.storage.SavedBotMessage
import org.json.JSONObject

/** The portal's data comes from the backend's functions; no other host or key exists for it. */
private val portalClient = FirebaseRestClient()

/**
 * Serializes the body to a string, invokes the named function and parses the whole reply as a JSON
 * object. A reply that is not an object throws, and every caller in this file wraps the call in
 * runCatching.
 */
private suspend fun portalCall(name: String, body: JSONObject): JSONObject =
    JSONObject(portalClient.callFunction(name, body.toString()))

/** Appends a bot chat message and keeps the whole history with BotHistoryStore. */
internal fun addMessage(messages: MutableState<List<BotChatMessage>>, message: BotChatMessage) {
    // Builds a new list instead of mutating the old one, so assigning it to the state triggers
    // recomposition.
    messages.value = messages.value + message
    BotHistoryStore.saveHistory(messages.value.map { SavedBotMessage(it.text, it.isUser, it.senderName, it.avatarUrl, it.imageUrl, it.timestamp) })
}

/** The kept bot history, oldest first. */
internal fun loadBotMessages(): List<BotChatMessage> =
    BotHistoryStore.loadHistory().map { BotChatMessage(it.text, it.isUser, it.senderName, it.avatarUrl, it.imageUrl, it.timestamp) }

/** The translation of text; a failure reads as its message. */
suspend fun translateText(text: String): String {
    // Returns an empty string with no call, which keeps "nothing to translate" apart from a
    // failure; a failure always returns non-blank text.
    if (text.isBlank()) return ""
    return runCatching { portalCall("translate", JSONObject().put("text", text)).getString("translation") }
        .getOrElse { "Translation failed: ${it.message}" }
}

/** The weather of a city; nothing is reported when it cannot be had. */
internal suspend fun refreshWeatherData(city: String, onResult: (PortalWeather) -> Unit) {
    val answer = runCatching { portalCall("portalWeather", JSONObject().put("city", city)) }.getOrNull() ?: return
    // optString fills missing fields with empty strings, so a reply without "city" yields a
    // PortalWeather whose city is blank.
    onResult(
        PortalWeather(
            city = answer.optString("city"), temperature = answer.optString("temperature"), condition = answer.optString("condition"),
            feelsLike = answer.optString("feelsLike"), humidity = answer.optString("humidity"), wind = answer.optString("wind"),
            sunrise = answer.optString("sunrise"), sunset = answer.optString("sunset"), pressure = answer.optString("pressure"),
            visibility = answer.optString("visibility"), minMax = answer.optString("minMax"),
        )
    )
}

internal suspend fun refreshNewsData(onResult: (List<PortalNews>) -> Unit) {
    val items = runCatching { portalCall("portalNews", JSONObject()).getJSONArray("items") }.getOrNull() ?: return
    // Items keep the order of the reply's array.
    onResult((0 until items.length()).map { items.getJSONObject(it) }.map {
        PortalNews(it.optString("title"), it.optString("source"), it.optString("category"), it.optString("summary"), it.optString("url"), it.optString("timeLabel"))
    })
}

internal suspend fun refreshMarketData(source: MarketSource, onResult: (List<PortalProduct>) -> Unit) {
    // Sends the enum constant's name as the source. The same enum value is stamped on every
    // product returned, rather than anything read from the reply.
    val items = runCatching { portalCall("portalMarket", JSONObject().put("source", source.name)).getJSONArray("items") }.getOrNull() ?: return
    onResult((0 until items.length()).map { items.getJSONObject(it) }.map {
        PortalProduct(it.optString("title"), source, it.optString("price"), it.optString("rating"), it.optString("tag"), it.optString("url"))
    })
}

/** Adds an entry, newest first, to the portal's history. */
internal fun record(history: SnapshotStateList<PortalHistoryItem>, title: String, detail: String) {
    history.add(0, PortalHistoryItem(title, detail))
}

internal fun openProduct(uriHandler: UriHandler, history: SnapshotStateList<PortalHistoryItem>, product: PortalProduct) {
    record(history, "Product", "${product.title} (${product.source.label})")
    // The history entry is recorded before the open, so it appears even when openUri throws; that
    // exception is discarded.
    runCatching { uriHandler.openUri(product.url) }
}
