package com.peltarix.welnelio.composeapp

/**
 * Private to this file. Only avatarUrl and badge may be null.
 */
private data class ReactionEntry(
    val userKey: String,
    val userName: String,
    val avatarUrl: String?,
    val badge: String?,
    val reaction: String
)
