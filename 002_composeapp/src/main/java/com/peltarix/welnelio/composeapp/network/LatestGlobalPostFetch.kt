/*
 * Queries GlobalPosts through a timestamp query with argument 1, parses the response, and returns
 * the first post, or null if none.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getLatestGlobalPostTask(idToken: String?): RemotePost? = withContext(Dispatchers.IO) {
    parsePosts(
        getJson(
            feedTimestampQuery("https://social-backend.example/GlobalPosts.json", 1),
            idToken
        )
    ).firstOrNull()
}
