/*
 * Watches the lazy list's last visible item and, near the end, either reveals five more posts from
 * the filtered list or hands off to loadMoreFeed. Nothing happens during a search, a refresh, a
 * load-more, or when nothing is filtered. filteredPosts is the list passed at call time, while the
 * flags and counts are shared state.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import com.peltarix.welnelio.composeapp.model.RemotePost

internal suspend fun trackVisibleItemIndex(
    listState: LazyListState,
    filteredPosts: List<RemotePost>,
    searchQuery: MutableState<String>,
    isFeedRefreshing: MutableState<Boolean>,
    isFeedLoadingMore: MutableState<Boolean>,
    visiblePostCount: MutableState<Int>,
    repository: FeedRepository?,
    idToken: String?,
    activeCacheKey: String,
    oldestLoadedTimestamp: MutableState<Long?>,
    hasMoreOlderPosts: MutableState<Boolean>,
    posts: MutableState<List<RemotePost>>,
) {
    // Emits -1 when nothing is laid out, and the flow emits again only when this index changes.
    snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
        .collect { lastVisibleIndex ->
            if (searchQuery.value.isNotBlank()) return@collect
            if (isFeedRefreshing.value || isFeedLoadingMore.value) return@collect
            if (filteredPosts.isEmpty()) return@collect
            val totalItems = listState.layoutInfo.totalItemsCount
            if (totalItems <= 0) return@collect

            // Fires within the last five items, so with 20 items it fires from index 15 onward.
            if (lastVisibleIndex >= totalItems - 5) {
                // Once every filtered post is shown, more can only come from loadMoreFeed.
                val showingAllLoaded = visiblePostCount.value >= filteredPosts.size
                if (showingAllLoaded) {
                    loadMoreFeed(
                        repository = repository,
                        idToken = idToken,
                        activeCacheKey = activeCacheKey,
                        isFeedLoadingMore = isFeedLoadingMore,
                        isFeedRefreshing = isFeedRefreshing,
                        searchQuery = searchQuery,
                        oldestLoadedTimestamp = oldestLoadedTimestamp,
                        hasMoreOlderPosts = hasMoreOlderPosts,
                        posts = posts,
                        visiblePostCount = visiblePostCount,
                    )
                } else {
                    // Reveals five more, capped at the list size, so 10 shown of 12 becomes 12.
                    visiblePostCount.value = minOf(
                        visiblePostCount.value + 5,
                        filteredPosts.size,
                    )
                }
            }
        }
}
