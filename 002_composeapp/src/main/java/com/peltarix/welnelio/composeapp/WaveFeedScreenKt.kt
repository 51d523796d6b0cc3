/*
 * Starts the feed screen's background loading: immediate launch-time refreshes of posts and
 * stories, a friend-key lookup, then a delayed second refresh of each, all writing into the
 * caller's Compose state.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun CoroutineScope.loadWaveFeedData(
    repository: FeedRepository?,
    posts: MutableState<List<RemotePost>>,
    stories: MutableState<List<RemoteStory>>,
    idToken: String,
    isFeedRefreshing: MutableState<Boolean>,
    oldestLoadedTimestamp: MutableState<Long?>,
    hasMoreOlderPosts: MutableState<Boolean>,
    visiblePostCount: MutableState<Int>,
    activeCacheKey: String,
    isStoriesRefreshing: MutableState<Boolean>,
    meKey: String,
    friendKeys: MutableState<Set<String>>
) {
    // With no repository nothing is launched and every state keeps its current value.
    val repo = repository ?: return
    // Captured before any coroutine starts, so the delays and refreshFeed's last flag reflect what
    // was shown on entry, not the launch-time refresh.
    val hadCachedFeed = posts.value.isNotEmpty()
    val hadCachedStories = stories.value.isNotEmpty()
    launch { refreshFeedOnLaunch(hadCachedFeed, repo, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount) }
    launch { refreshStoriesOnLaunch(repo, activeCacheKey, idToken, isStoriesRefreshing, stories) }
    // Replaces the whole friend set; nothing orders this against the other coroutines.
    launch { friendKeys.value = repo.loadFriendKeys(meKey, idToken) }

    // Refresh from the network after a short delay, sooner when cached content is already shown
    launch {
        delay(if (hadCachedFeed) 250 else 450)
        // The last argument is true only when no cached posts existed on entry.
        refreshFeed(repo, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount, false, !hadCachedFeed)
    }
    launch {
        delay(if (hadCachedStories) 350 else 500)
        refreshStories(repo, activeCacheKey, idToken, isStoriesRefreshing, stories, false)
    }
}
