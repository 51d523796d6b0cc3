/*
 * Immutable value naming a message by id, with its sender name and text.
 */
package com.peltarix.welnelio.composeapp

data class ChatReplyContext(
    val messageId: String,
    val senderName: String,
    val messageText: String,
)
