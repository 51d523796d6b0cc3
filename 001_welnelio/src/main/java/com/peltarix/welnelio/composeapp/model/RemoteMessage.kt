/*
 * Holds one chat message as an immutable record: text, attachments, reply and shared-post fields,
 * plus string-keyed maps for reactions, read flags and delivery times, with no logic of its own.
 */
package com.peltarix.welnelio.composeapp.model

/**
 * Every property has a default, so the class can be built with no arguments; optional content
 * defaults to null, numbers to zero and collections to empty.
 */
data class RemoteMessage(
    val id: String = "",
    val sender: String = "",
    val text: String = "",
    val timestamp: Long = 0L,
    val imageUrls: List<String> = emptyList(),
    val reactions: Map<String, String> = emptyMap(),
    val readBy: Map<String, Boolean> = emptyMap(),
    val deliveredTo: Map<String, Long> = emptyMap(),
    val fileUrl: String? = null,
    val fileName: String? = null,
    val voiceUrl: String? = null,
    val voiceDuration: Int = 0,
    val sharedPostId: String? = null,
    val sharedPostAuthorId: String? = null,
    val sharedPostContent: String? = null,
    val sharedPostImageUrl: String? = null,
    val replyToId: String? = null,
    val replyToSender: String? = null,
    val replyToText: String? = null,
    val isSystemMessage: Boolean = false,
    val senderName: String? = null,
    val senderAvatar: String? = null,
    val senderVerifiedBadge: String? = null,
    val editedAt: Long = 0L
)
