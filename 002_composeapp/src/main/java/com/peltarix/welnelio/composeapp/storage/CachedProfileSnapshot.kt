/*
 * Caches a remote user profile with its social counts, an update time and skill and pinned post
 * ids; every other field defaults to zero or empty.
 */
package com.peltarix.welnelio.composeapp.storage

import com.peltarix.welnelio.composeapp.model.RemoteUser

data class CachedProfileSnapshot(
    val profile: RemoteUser,
    val postCount: Int = 0,
    val friendCount: Int = 0,
    val followerCount: Int = 0,
    val followingCount: Int = 0,
    val updatedAt: Long = 0,
    val skillPostIds: List<String> = emptyList(),
    val pinnedPostIds: List<String> = emptyList()
)
