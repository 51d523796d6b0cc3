package com.peltarix.welnelio.composeapp.model

/**
 * Data class representing a user's profile.
 */
data class UserProfile(
    val userId: String = "",
    val username: String = "",
    val email: String = "",
    val imageUrl: String? = null,
    val bio: String = "",
    val accountType: String = "",
    val verifiedBadge: String? = null,
    val verifiedUntil: Long = 0L,
    val postCount: Int = 0,
    val friendCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0
)
