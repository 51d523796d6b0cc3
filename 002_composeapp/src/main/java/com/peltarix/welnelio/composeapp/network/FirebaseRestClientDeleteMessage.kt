/*
 * Deletes one message from a chat's messages node and returns deleteJson's result string.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteMessageTask(
    chatId: String,
    messageId: String,
    idToken: String?
): String = withContext(Dispatchers.IO) {
    val path = "https://realtime-db.example/Chats/$chatId/messages/$messageId.json"
    deleteJson(path, idToken)
}
