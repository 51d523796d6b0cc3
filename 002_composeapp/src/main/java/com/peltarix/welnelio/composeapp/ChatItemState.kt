/*
 * Immutable values for one chat entry; the five string fields are required, and the rest default
 * to zero, false or null.
 */
package com.peltarix.welnelio.composeapp

data class ChatItemState(
    val id: String,
    val name: String,
    val lastMessage: String,
    val time: String,
    val imageUrl: String,
    val unreadCount: Int = 0,
    val isOnline: Boolean = false,
    val isTyping: Boolean = false,
    val isGroup: Boolean = false,
    val verifiedBadge: String? = null,
    val lastTimestamp: Long = 0L,
)
