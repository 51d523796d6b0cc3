/*
 * Holds one comment record: author, target post, optional group and parent comment, reaction data
 * and optional sender display fields.
 */
package com.peltarix.welnelio.composeapp.model

/**
 * All parameters have defaults, so a no-argument constructor also exists.
 */
data class RemoteComment(
    val commentId: String = "",
    val userId: String = "",
    val postId: String = "",
    val postOwnerKey: String = "",
    val groupId: String? = null,
    val text: String = "",
    val timestamp: Long = 0L,
    val likeCount: Int = 0,
    val parentCommentId: String? = null,
    val reactions: Map<String, Any> = emptyMap(),
    val reactionsCount: Int = 0,
    val senderName: String? = null,
    val senderAvatar: String? = null,
    val senderVerifiedBadge: String? = null,
)
