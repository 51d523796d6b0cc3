/*
 * Loads admin posts newest first by timestamp and keeps at most limit of them; a limit below one
 * is treated as one.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadAdminPostsTask(idToken: String?, limit: Int): List<RemotePost> =
    withContext(Dispatchers.IO) {
        parsePosts(getJson("https://realtime-db.example/AdminPosts.json", idToken))
            .sortedByDescending { it.timestamp }
            .take(limit.coerceAtLeast(1))
    }
