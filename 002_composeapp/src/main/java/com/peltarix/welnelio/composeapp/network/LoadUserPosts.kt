/*
 * Fetches one user's posts on the IO dispatcher and returns them newest first, capped at the
 * limit.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadUserPostsTask(userKey: String, idToken: String?, limit: Int): List<RemotePost> = withContext(Dispatchers.IO) {
    // A blank key returns an empty list without a request; a limit below 1 is raised to 1.
    if (userKey.isBlank()) return@withContext emptyList()
    parsePosts(getJson("https://realtime-store.example/Users/$userKey/posts.json", idToken))
        .sortedByDescending { it.timestamp }
        .take(limit.coerceAtLeast(1))
}
