package com.peltarix.welnelio.composeapp.network

internal suspend fun markMessagesReadTask(
    chatId: String,
    meKey: String,
    messageIds: List<String>,
    idToken: String?
) {
    // Blank ids are skipped and duplicates removed, so each message gets at most one PUT.
    messageIds.asSequence()
        .filter { messageId -> messageId.isNotBlank() }
        .distinct()
        .forEach { messageId ->
            putJson(
                url = "https://chat-db.example/Chats/$chatId/messages/$messageId/readBy/$meKey.json",
                bodyJson = "true",
                idToken = idToken
            )
        }
    // The reader has caught up: their unread count of the chat goes back to 0.
    putJson("https://chat-db.example/Chats/$chatId/unread/$meKey.json", "0", idToken)
}
