/*
 * Holds one friend or group request, with optional details about its sender.
 */
package com.peltarix.welnelio.composeapp.model

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and type falls back
 * to "friend".
 */
data class RemoteFriendRequest(
    val requestId: String = "",
    val from: String = "",
    val to: String = "",
    val message: String = "",
    val timestamp: Long = 0L,
    // Group fields (optional)
    val groupId: String? = null,
    val groupName: String? = null,
    val type: String = "friend",
    // Sender metadata (optional)
    val senderKey: String? = null,
    val senderName: String? = null,
    val senderImage: String? = null
)
