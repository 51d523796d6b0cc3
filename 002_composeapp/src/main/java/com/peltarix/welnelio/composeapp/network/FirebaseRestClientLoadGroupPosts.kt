/*
 * Loads posts from each non-blank group id concurrently on the IO dispatcher and keeps each
 * group's newest posts, at least one. The groups' results are joined in the set's iteration order
 * and are not re-sorted by time.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun loadGroupPostsTask(groupIds: Set<String>, idToken: String?, limitPerGroup: Int): List<RemotePost> =
    withContext(Dispatchers.IO) {
        // If any group fetch fails, the whole call fails and the other fetches are cancelled.
        coroutineScope {
            groupIds.filter { it.isNotBlank() }
                .map { gid ->
                    async {
                        val root = getJson("https://realtime-db.example/Groups/$gid/posts.json", idToken)
                        root.parsePosts().sortedByDescending { it.timestamp }.take(limitPerGroup.coerceAtLeast(1))
                    }
                }
                .awaitAll()
                .flatten()
        }
    }
