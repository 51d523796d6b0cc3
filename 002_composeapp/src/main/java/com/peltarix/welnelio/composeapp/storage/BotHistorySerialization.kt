/*
 * Turns a list of saved bot messages into one string and back: each message becomes six Base64
 * lines, and messages are joined by a triple pipe. Reading is lenient, so a damaged block or field
 * shrinks the result instead of throwing.
 */
package com.peltarix.welnelio.composeapp.storage

import kotlin.io.encoding.Base64

/**
 * Fields are Base64 URL-safe encoded, whose alphabet has no newline or pipe, so the "\n" and "|||"
 * separators cannot appear inside a field.
 */
fun serializeBotHistory(messages: List<SavedBotMessage>): String {
    // An empty list gives an empty string, which deserializeBotHistory reads back as an empty
    // list.
    return messages.joinToString("|||") { msg ->
        serializeMessage(msg)
    }
}

fun deserializeBotHistory(value: String): List<SavedBotMessage> {
    if (value.isBlank()) return emptyList()
    return value.split("|||").mapNotNull { block ->
        val lines = block.split("\n")
        // Blocks with under five lines are dropped; the sixth (imageUrl) is optional, for which
        // decodeLine returns "".
        if (lines.size < 5) return@mapNotNull null
        // isUser is true only when the field decodes to exactly "true", a bad timestamp becomes 0,
        // and a blank URL becomes null, so an empty URL string never survives the round trip.
        SavedBotMessage(
            text = decodeLine(lines, 0),
            isUser = decodeLine(lines, 1) == "true",
            senderName = decodeLine(lines, 2),
            avatarUrl = decodeLine(lines, 3).ifBlank { null },
            timestamp = decodeLine(lines, 4).toLongOrNull() ?: 0L,
            imageUrl = decodeLine(lines, 5).ifBlank { null }
        )
    }
}

private fun serializeMessage(msg: SavedBotMessage): String {
    // This field order fixes the line indexes deserializeBotHistory reads; for example, text "hi"
    // becomes the line "aGk=" and true becomes "dHJ1ZQ==".
    return listOf(
        msg.text,
        msg.isUser.toString(),
        msg.senderName,
        msg.avatarUrl ?: "",
        msg.timestamp.toString(),
        msg.imageUrl ?: ""
    ).joinToString("\n") { Base64.UrlSafe.encode(it.encodeToByteArray()) }
}

private fun decodeLine(lines: List<String>, index: Int): String {
    val value = lines.getOrNull(index).orEmpty()
    // An empty field encodes to "", so blank means empty; undecodable text also becomes "" instead
    // of failing the whole list.
    if (value.isBlank()) return ""
    return try {
        Base64.UrlSafe.decode(value).decodeToString()
    } catch (_: Exception) {
        ""
    }
}
