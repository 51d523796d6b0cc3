/*
 * Fetches all global posts on the IO dispatcher and keeps the newest ones by timestamp.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FirebaseRestClient.loadGlobalPostsTask(idToken: String?, limit: Int): List<RemotePost> =
    withContext(Dispatchers.IO) {
        val root = getJson("https://realtime-db.example/GlobalPosts.json", idToken)
        // A limit below 1 still keeps one post.
        root.parsePosts().sortedByDescending { it.timestamp }.take(limit.coerceAtLeast(1))
    }
