package com.peltarix.welnelio.composeapp.storage

/** One kept bot chat message: the six fields of BotChatMessage, in the form BotHistoryStore writes. */
data class SavedBotMessage(
    val text: String,
    val isUser: Boolean,
    val senderName: String = "Miwanbot",
    val avatarUrl: String? = null,
    val imageUrl: String? = null,
    val timestamp: Long = 0L
)
