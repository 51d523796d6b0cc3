/*
 * Holds one chat line, flagged isUser, with optional avatar and image URLs.
 */
package com.peltarix.welnelio.composeapp

internal data class BotChatMessage(
    val text: String,
    val isUser: Boolean,
    val senderName: String = "Miwanbot",
    val avatarUrl: String? = null,
    val imageUrl: String? = null,
    val timestamp: Long = 0L
)
