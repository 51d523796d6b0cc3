/*
 * Describes a chat participant by name, with optional avatar and badge.
 */
package com.peltarix.welnelio.composeapp

data class ChatActorInfo(
    val name: String,
    val avatarUrl: String? = null,
    val verifiedBadge: String? = null
)
