/*
 * Builds one chat-list row for a peer from two REST reads: the peer's profile and the shared chat
 * node. The chat id comes out the same from either side, so both users read the same node. Each
 * field has a fallback, so the row is built even when both reads fail.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteChatThread

internal suspend fun loadPeerThread(
    meKey: String,
    peerKey: String,
    client: FirebaseRestClient,
    idToken: String?,
): RemoteChatThread {
    // Lookup failures become null rather than throwing, so the thread still builds from fallbacks.
    val peer = runCatching { client.loadUser(peerKey, idToken) }.getOrNull()
    val chatId = makeChatId(meKey, peerKey)
    val chat = runCatching { getJson("https://chat-db.example/Chats/$chatId.json", idToken).toJsonObjectOrNull() }.getOrNull()
    val message = chat?.bestMessage()
    // Unread counts are kept per user key; a missing chat or entry means 0.
    val unread = chat?.optJSONObject("unread")?.optLong(meKey, 0L) ?: 0L
    // Fallback chains: the name goes to the username, then the key; the preview goes to the bio,
    // then the prompt text. With no chat and a blank bio, the row shows "Tap to start chatting"
    // with timestamp 0. A missing peer makes the status comparison false, so the row shows
    // offline.
    return RemoteChatThread(
        chatId = chatId,
        peerKey = peerKey,
        peerName = resolveChatDisplayName(peer, fallbackName = peerKey),
        photoUrl = peer?.profileImage,
        lastMessage = message?.first ?: peer?.bio.orEmpty().ifBlank { "Tap to start chatting" },
        lastTimestamp = message?.second ?: 0L,
        unreadCount = unread,
        isOnline = peer?.status.equals("online", ignoreCase = true),
        verifiedBadge = peer?.verifiedBatch,
        verifiedUntil = peer?.verifiedUntil ?: 0L,
    )
}
