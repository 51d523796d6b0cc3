package com.peltarix.welnelio.composeapp

/**
 * Only avatarUrl and badge may be null.
 */
internal data class ReactionEntry(
    val userKey: String,
    val userName: String,
    val avatarUrl: String?,
    val badge: String?,
    val reaction: String
)
