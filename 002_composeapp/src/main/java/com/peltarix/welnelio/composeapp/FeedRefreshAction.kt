/*
 * Bundles the feed screen's repository, list state, token and shared mutable states, so that one
 * suspend call can start a refresh later. The run method passes each field to
 * refreshFeedLikeFacebook in constructor order and adds a final true argument.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory

/**
 * Holds references to the caller's state objects, so any writes made during the refresh reach the
 * same states the screen reads.
 */
internal class FeedRefreshAction(
    private val repository: FeedRepository,
    private val maxChromeCollapsePx: Float,
    private val listState: LazyListState,
    private val activeCacheKey: String,
    private val newPostsAvailable: MutableState<Boolean>,
    private val newPostsCount: MutableState<Int>,
    private val chromeCollapsePx: MutableFloatState,
    private val visiblePostCount: MutableState<Int>,
    private val isFeedLoadingMore: MutableState<Boolean>,
    private val posts: MutableState<List<RemotePost>>,
    private val idToken: String?,
    private val isFeedRefreshing: MutableState<Boolean>,
    private val oldestLoadedTimestamp: MutableState<Long?>,
    private val hasMoreOlderPosts: MutableState<Boolean>,
    private val isStoriesRefreshing: MutableState<Boolean>,
    private val stories: MutableState<List<RemoteStory>>,
) {
    /**
     * Arguments are positional, so reordering these fields or the function's parameters without
     * the other could swap same-typed values, such as the several MutableState<Boolean> flags.
     */
    suspend fun run() {
        refreshFeedLikeFacebook(
            repository,
            maxChromeCollapsePx,
            listState,
            activeCacheKey,
            newPostsAvailable,
            newPostsCount,
            chromeCollapsePx,
            visiblePostCount,
            isFeedLoadingMore,
            posts,
            idToken,
            isFeedRefreshing,
            oldestLoadedTimestamp,
            hasMoreOlderPosts,
            isStoriesRefreshing,
            stories,
            true,
        )
    }
}
