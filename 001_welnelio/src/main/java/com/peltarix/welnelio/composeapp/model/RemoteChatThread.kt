package com.peltarix.welnelio.composeapp.model

/**
 * Only chatId and peerKey are required; other fields default to empty, zero, false or null.
 */
data class RemoteChatThread(
    val chatId: String,
    val peerKey: String,
    val peerName: String = "",
    val photoUrl: String? = null,
    val lastMessage: String = "",
    val lastTimestamp: Long = 0,
    val unreadCount: Long = 0,
    val isOnline: Boolean = false,
    val verifiedBadge: String? = null,
    val verifiedUntil: Long = 0,
    val isGroup: Boolean = false,
    // The friend has a story that the story row still shows.
    val hasActiveStory: Boolean = false
)
