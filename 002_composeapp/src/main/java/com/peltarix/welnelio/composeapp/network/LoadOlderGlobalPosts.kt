/*
 * Fetches all global posts on the IO dispatcher and pages backwards: it keeps only posts stamped
 * before the cursor, newest first, capped at the limit (a limit below 1 still returns up to one).
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadOlderGlobalPostsTask(
    idToken: String?,
    beforeTimestamp: Long,
    limit: Int
): List<RemotePost> = withContext(Dispatchers.IO) {
    // A cursor of zero or less returns an empty list without any request.
    if (beforeTimestamp <= 0L) return@withContext emptyList()
    val posts = parsePosts(getJson("https://realtime-store.example/GlobalPosts.json", idToken))
    // Only posts with a known timestamp that are older than the cursor
    posts
        .filter { it.timestamp in 1 until beforeTimestamp }
        .sortedByDescending { it.timestamp }
        .take(limit.coerceAtLeast(1))
}
