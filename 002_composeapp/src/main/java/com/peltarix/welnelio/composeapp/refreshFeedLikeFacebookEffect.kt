/*
 * Wraps refreshFeedLikeFacebook as a suspend entry point, forwarding every repository, list,
 * cache-key, token and state argument unchanged. The mutable states are handed over as the
 * caller's own instances, so any changes the refresh makes show up directly in the caller's state.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory

internal suspend fun refreshFeedLikeFacebookEffect(
    repository: FeedRepository,
    maxChromeCollapsePx: Float,
    listState: androidx.compose.foundation.lazy.LazyListState,
    activeCacheKey: String,
    newPostsAvailable: androidx.compose.runtime.MutableState<Boolean>,
    newPostsCount: androidx.compose.runtime.MutableState<Int>,
    chromeCollapsePx: androidx.compose.runtime.MutableFloatState,
    visiblePostCount: androidx.compose.runtime.MutableState<Int>,
    isFeedLoadingMore: androidx.compose.runtime.MutableState<Boolean>,
    posts: androidx.compose.runtime.MutableState<List<RemotePost>>,
    idToken: String,
    isFeedRefreshing: androidx.compose.runtime.MutableState<Boolean>,
    oldestLoadedTimestamp: androidx.compose.runtime.MutableState<Long?>,
    hasMoreOlderPosts: androidx.compose.runtime.MutableState<Boolean>,
    isStoriesRefreshing: androidx.compose.runtime.MutableState<Boolean>,
    stories: androidx.compose.runtime.MutableState<List<RemoteStory>>
) {
    // showBlockingLoader is the only argument not taken from the caller. It is always false here,
    // so this path never asks for a blocking loader, unlike refreshFeedOnLaunch when no cached
    // feed exists.
    refreshFeedLikeFacebook(
        repository = repository,
        maxChromeCollapsePx = maxChromeCollapsePx,
        listState = listState,
        activeCacheKey = activeCacheKey,
        newPostsAvailable = newPostsAvailable,
        newPostsCount = newPostsCount,
        chromeCollapsePx = chromeCollapsePx,
        visiblePostCount = visiblePostCount,
        isFeedLoadingMore = isFeedLoadingMore,
        posts = posts,
        idToken = idToken,
        isFeedRefreshing = isFeedRefreshing,
        oldestLoadedTimestamp = oldestLoadedTimestamp,
        hasMoreOlderPosts = hasMoreOlderPosts,
        isStoriesRefreshing = isStoriesRefreshing,
        stories = stories,
        showBlockingLoader = false
    )
}
