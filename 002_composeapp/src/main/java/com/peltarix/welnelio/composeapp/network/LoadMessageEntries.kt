package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteMessage

internal suspend fun loadMessagesTask(
    chatId: String,
    idToken: String?,
): List<RemoteMessage> {
    // A response that is not a JSON object yields no messages.
    val root = toJsonObjectOrNull(
        getJson("https://realtime-db.example/Chats/$chatId/messages.json", idToken)
    ) ?: return emptyList()
    // Oldest first, unlike the folder lists. The sort is stable, so equal timestamps keep key
    // order, and messages without a timestamp come first.
    return buildList {
        // Children that are not objects are skipped.
        root.keys().forEach { key ->
            val obj = root.optJSONObject(key) ?: return@forEach
            // The sender is the first non-blank of sender, senderKey and senderId, else empty.
            // Blank optional strings become null, so an empty field reads as absent. Missing
            // numbers become 0.
            add(
                RemoteMessage(
                    id = key,
                    sender = obj.optString("sender").ifBlank { obj.optString("senderKey").ifBlank { obj.optString("senderId") } },
                    text = obj.optString("text"),
                    timestamp = obj.optLong("timestamp", 0L),
                    imageUrls = readStringList(obj, "imageUrls"),
                    reactions = readStringMap(obj, "reactions"),
                    fileUrl = obj.optString("fileUrl").ifBlank { null },
                    fileName = obj.optString("fileName").ifBlank { null },
                    voiceUrl = obj.optString("voiceUrl").ifBlank { null },
                    voiceDuration = obj.optInt("voiceDuration", 0),
                    sharedPostId = obj.optString("sharedPostId").ifBlank { null },
                    sharedPostAuthorId = obj.optString("sharedPostAuthorId").ifBlank { null },
                    sharedPostContent = obj.optString("sharedPostContent").ifBlank { null },
                    sharedPostImageUrl = obj.optString("sharedPostImageUrl").ifBlank { null },
                    replyToId = obj.optString("replyToId").ifBlank { null },
                    replyToSender = obj.optString("replyToSender").ifBlank { null },
                    replyToText = obj.optString("replyToText").ifBlank { null },
                    senderName = obj.optString("senderName").ifBlank { null },
                    senderAvatar = obj.optString("senderAvatar").ifBlank { null },
                    senderVerifiedBadge = obj.optString("senderVerifiedBadge").ifBlank { null },
                    isSystemMessage = obj.optBoolean("isSystemMessage", false),
                    readBy = readBooleanMap(obj, "readBy"),
                    editedAt = obj.optLong("editedAt", 0L),
                ),
            )
        }
    }.sortedBy { it.timestamp }
}
