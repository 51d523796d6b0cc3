/*
 * Holds the messageId and originalText of a chat message being edited.
 */
package com.peltarix.welnelio.composeapp

internal data class ChatEditContext(
    val messageId: String,
    val originalText: String
)
