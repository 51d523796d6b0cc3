/*
 * Loads a chat's messages as a keyed JSON map and converts each object child into a RemoteMessage,
 * using its key as the id. The field mapping lives in toRemoteMessage, which is internal so it can
 * be reused within the module.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteMessage
import org.json.JSONObject

internal suspend fun loadMessagesTask(
    chatId: String,
    idToken: String?,
): List<RemoteMessage> {
    // When no JSON object comes back, the chat is treated as empty.
    val root = toJsonObjectOrNull(
        getJson("https://realtime-db.example/Chats/$chatId/messages.json", idToken)
    ) ?: return emptyList()
    // The list is sorted in ascending order, unlike the mail and history loaders, so the oldest
    // message comes first. A message without a timestamp gets 0 and leads.
    return buildList {
        root.keys().forEach { key ->
            val obj = root.optJSONObject(key) ?: return@forEach
            // The sender is the first non-blank of sender, senderKey and senderId. Optional text
            // fields become null when blank, and numbers default to 0. The lists and maps come
            // from readStringList, readStringMap and readBooleanMap.
            add(obj.toRemoteMessage(key))
        }
    }.sortedBy { it.timestamp }
}

/** One stored message; the key is its id. */
internal fun JSONObject.toRemoteMessage(key: String): RemoteMessage = RemoteMessage(
    id = key,
    sender = optString("sender").ifBlank { optString("senderKey").ifBlank { optString("senderId") } },
    text = optString("text"),
    timestamp = optLong("timestamp", 0L),
    imageUrls = readStringList(this, "imageUrls"),
    reactions = readStringMap(this, "reactions"),
    fileUrl = optString("fileUrl").ifBlank { null },
    fileName = optString("fileName").ifBlank { null },
    voiceUrl = optString("voiceUrl").ifBlank { null },
    voiceDuration = optInt("voiceDuration", 0),
    sharedPostId = optString("sharedPostId").ifBlank { null },
    sharedPostAuthorId = optString("sharedPostAuthorId").ifBlank { null },
    sharedPostContent = optString("sharedPostContent").ifBlank { null },
    sharedPostImageUrl = optString("sharedPostImageUrl").ifBlank { null },
    replyToId = optString("replyToId").ifBlank { null },
    replyToSender = optString("replyToSender").ifBlank { null },
    replyToText = optString("replyToText").ifBlank { null },
    senderName = optString("senderName").ifBlank { null },
    senderAvatar = optString("senderAvatar").ifBlank { null },
    senderVerifiedBadge = optString("senderVerifiedBadge").ifBlank { null },
    isSystemMessage = optBoolean("isSystemMessage", false),
    readBy = readBooleanMap(this, "readBy"),
    editedAt = optLong("editedAt", 0L),
)
