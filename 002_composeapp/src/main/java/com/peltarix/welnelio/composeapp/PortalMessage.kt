/*
 * Holds one chat message, where isUser marks the sender and imageUrl may be absent.
 */
package com.peltarix.welnelio.composeapp

internal data class PortalMessage(
    val text: String,
    val isUser: Boolean,
    val imageUrl: String? = null,
    val timestamp: Long = currentTimeMillis(),
)
