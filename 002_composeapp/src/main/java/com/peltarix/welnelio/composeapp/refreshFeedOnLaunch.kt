/*
 * Runs refreshFeed for app launch, forwarding the repository, token and feed state holders and
 * fixing two flags.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal suspend fun refreshFeedOnLaunch(
    hadCachedFeed: Boolean,
    repository: FeedRepository,
    idToken: String,
    isFeedRefreshing: androidx.compose.runtime.MutableState<Boolean>,
    posts: androidx.compose.runtime.MutableState<List<RemotePost>>,
    oldestLoadedTimestamp: androidx.compose.runtime.MutableState<Long?>,
    hasMoreOlderPosts: androidx.compose.runtime.MutableState<Boolean>,
    visiblePostCount: androidx.compose.runtime.MutableState<Int>
) {
    // resetVisiblePostCount is always true here, and showBlockingLoader is the inverse of
    // hadCachedFeed. For example, a launch with a cached feed passes false and a launch without
    // one passes true.
    refreshFeed(
        repository = repository,
        idToken = idToken,
        isFeedRefreshing = isFeedRefreshing,
        posts = posts,
        oldestLoadedTimestamp = oldestLoadedTimestamp,
        hasMoreOlderPosts = hasMoreOlderPosts,
        visiblePostCount = visiblePostCount,
        resetVisiblePostCount = true,
        showBlockingLoader = !hadCachedFeed
    )
}
