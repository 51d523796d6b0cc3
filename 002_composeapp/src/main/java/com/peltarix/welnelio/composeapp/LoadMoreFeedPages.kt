package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.network.FEED_DISCOVERY_LIMIT

/**
 * Probes at most four older batches and returns the first with posts that are unknown, not from
 * friends and not from admin keys.
 */
internal suspend fun FeedRepository.loadMoreFeedPages(
    beforeTimestamp: Long,
    idToken: String,
    knownPostIds: Set<String>
): FeedPage {
    if (beforeTimestamp <= 0L) return FeedPage(emptyList(), hasMore = false)
    // A failed fetch caches an empty set, so the next call tries again.
    val friendKeys = cachedFriendKeys.ifEmpty {
        runCatching { client.getFriends(meKey, idToken) }.getOrDefault(emptySet())
            .also { cachedFriendKeys = it }
    }
    rankingEngine.updateContext(friendKeys, null, null, null)

    var cursor = beforeTimestamp
    repeat(4) {
        val batch = runCatching { client.loadOlderGlobalPosts(cursor, idToken = idToken) }
            .getOrDefault(emptyList())
        if (batch.isEmpty()) return FeedPage(emptyList(), hasMore = false)

        val unseen = batch.filter { post: RemotePost ->
            post.postId.isNotBlank() &&
                post.postId !in knownPostIds &&
                post.userId.isNotBlank() &&
                post.userId !in friendKeys &&
                !isAdminKey(post.userId)
        }
        if (unseen.isNotEmpty()) {
            return FeedPage(
                posts = rankingEngine.rankPosts(unseen),
                hasMore = batch.size >= FEED_DISCOVERY_LIMIT
            )
        }

        // A batch under FEED_DISCOVERY_LIMIT posts is treated as the end of older posts.
        if (batch.size < FEED_DISCOVERY_LIMIT) {
            return FeedPage(emptyList(), hasMore = false)
        }
        // Every post in this full batch was filtered out; continue with older posts.
        cursor = batch.minOfOrNull { it.timestamp } ?: return FeedPage(emptyList(), hasMore = false)
    }
    // Probing stopped after four batches; older posts may still exist.
    return FeedPage(emptyList(), hasMore = true)
}
