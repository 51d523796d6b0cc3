/*
 * Loads the posts written by the repository's own user (meKey) through its client, authorized by
 * the given ID token.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

/**
 * Any failure yields an empty list instead of an exception.
 */
internal suspend fun loadFeedOwnPostsOrEmpty(
    repository: FeedRepository,
    idToken: String
): List<RemotePost> = runCatching {
    repository.client.loadUserPosts(repository.meKey, idToken)
}.getOrElse { emptyList() }
