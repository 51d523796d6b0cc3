/*
 * Fetches each friend's posts at the same time within one coroutine scope and keeps each friend's
 * newest few. It then joins them into one list, grouped by friend in the set's iteration order,
 * because awaitAll keeps the order of its inputs.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun loadFriendPostsTask(friendKeys: Set<String>, idToken: String?, limitPerFriend: Int): List<RemotePost> =
    coroutineScope {
        // Friends load in parallel; one failed fetch fails the whole call.
        friendKeys.filter { it.isNotBlank() }.map { otherKey ->
            async {
                // Sorting comes before take, so the newest are kept; a limit of 0 or less still
                // takes one post per friend, and blank keys were already dropped.
                parsePosts(
                    getJson("https://chat-db.example/Posts/$otherKey.json", idToken)
                )
                    .sortedWith(RemotePostNewestFirst())
                    .take(limitPerFriend.coerceAtLeast(1))
            }
        }.awaitAll().flatten()
    }
