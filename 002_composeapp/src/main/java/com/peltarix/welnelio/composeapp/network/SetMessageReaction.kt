/*
 * Sets or clears the reader's reaction on one message: a null or blank reaction deletes the entry,
 * and any other is stored as a JSON string.
 */
package com.peltarix.welnelio.composeapp.network

internal suspend fun setMessageReactionTask(
    chatId: String,
    messageId: String,
    meKey: String,
    reaction: String?,
    idToken: String?
): String {
    val url = "https://chat-db.example/Chats/$chatId/messages/$messageId/reactions/$meKey.json"
    return if (reaction.isNullOrBlank()) {
        deleteJson(url, idToken)
    } else {
        putJson(url, jsonString(reaction), idToken)
    }
}
