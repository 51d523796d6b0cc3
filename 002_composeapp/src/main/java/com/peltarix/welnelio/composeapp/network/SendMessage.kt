/*
 * Stores a chat message under the chat's messages, keyed by its id, and separately raises each
 * recipient's unread counter.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import kotlin.random.Random

internal suspend fun sendMessageTask(
    message: RemoteMessage,
    chatId: String,
    idToken: String?
): String {
    // A blank id becomes msg_<millis>_<1000..9998>, e.g. msg_1700_4821, and the copy stores that
    // id in the body.
    val messageId = if (message.id.isNotBlank()) {
        message.id
    } else {
        "msg_${currentTimeMillis()}_${Random.nextInt(1000, 9999)}"
    }
    return putJson(
        url = "https://chat-db.example/Chats/$chatId/messages/$messageId.json",
        bodyJson = buildMessageJson(message.copy(id = messageId)),
        idToken = idToken
    )
}

/** Raises each recipient's unread count of the chat by one: the stored count is read, then written back. */
internal fun raiseUnreadCountsTask(chatId: String, recipientKeys: Collection<String>, idToken: String?) {
    recipientKeys.forEach { key ->
        val url = "https://chat-db.example/Chats/$chatId/unread/$key.json"
        // A missing or non-numeric stored value counts as 0, so the first raise writes 1.
        val count = getJson(url, idToken).trim().toLongOrNull() ?: 0L
        putJson(url, (count + 1).toString(), idToken)
    }
}
