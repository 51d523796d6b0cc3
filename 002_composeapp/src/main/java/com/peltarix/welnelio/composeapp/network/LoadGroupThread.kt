/*
 * Builds one group's chat-list entry from two separate reads: the group record and the group's
 * chat node. Each read is wrapped in runCatching, so a failed or unparseable read becomes null.
 * The thread then falls back to a default name, the description or a placeholder text, and a zero
 * timestamp.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteChatThread

internal suspend fun loadGroupThread(
    meKey: String,
    gid: String,
    idToken: String?
): RemoteChatThread {
    val group = runCatching {
        getJson(
            path = "https://chat-database.example/Groups/$gid.json",
            idToken = idToken
        ).toJsonObjectOrNull()?.toRemoteGroup(gid)
    }.getOrNull()

    val chatObj = runCatching {
        getJson(
            path = "https://chat-database.example/Chats/$gid.json",
            idToken = idToken
        ).toJsonObjectOrNull()
    }.getOrNull()

    // The pair's first value becomes lastMessage and its second value becomes lastTimestamp.
    val messageInfo = chatObj?.bestMessage()
    // A missing unread object, or no entry under meKey, both give 0.
    val unreadCount = chatObj
        ?.optJSONObject("unread")
        ?.optLong(meKey, 0L)
        ?: 0L

    // The peerKey field carries the group id.
    return RemoteChatThread(
        chatId = gid,
        peerKey = gid,
        peerName = group?.name.orEmpty().ifBlank { "Wave Group" },
        photoUrl = group?.photoUrl,
        lastMessage = messageInfo?.first ?: group?.description.orEmpty().ifBlank { "Open group feed" },
        lastTimestamp = messageInfo?.second ?: 0L,
        unreadCount = unreadCount,
        isOnline = false,
        verifiedBadge = null,
        verifiedUntil = 0L,
        isGroup = true
    )
}
