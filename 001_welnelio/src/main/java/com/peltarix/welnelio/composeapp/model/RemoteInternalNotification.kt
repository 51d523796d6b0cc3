/*
 * Holds one in-app notification, with optional references to the post, group, story or comment it
 * concerns.
 */
package com.peltarix.welnelio.composeapp.model

/**
 * Every property has a default, which gives a no-argument constructor, and isRead starts as false.
 */
data class RemoteInternalNotification(
    val notificationId: String = "",
    val type: String = "",
    val senderId: String? = null,
    val senderName: String? = null,
    val senderPhoto: String? = null,
    val postId: String? = null,
    val postOwnerId: String? = null,
    val groupId: String? = null,
    val storyId: String? = null,
    val commentId: String? = null,
    val title: String? = null,
    val text: String? = null,
    val timestamp: Long = 0L,
    val isRead: Boolean = false
)
