/*
 * Overwrites a stored chat message by writing its full JSON to that message's path.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun editMessageTask(
    message: RemoteMessage,
    chatId: String,
    idToken: String?
) {
    withContext<Unit>(Dispatchers.IO) {
        // A blank id would aim the write at the messages node itself, so nothing is sent.
        if (message.id.isBlank()) return@withContext
        val path = "https://realtime-db.example/Chats/$chatId/messages/${message.id}.json"
        val json = buildMessageJson(message)
        putJson(path, json, idToken)
    }
}
