/*
 * Helpers that load and update the feed, stories and profile posts by writing into Compose
 * MutableState holders that the screens own and pass in. The feed is reloaded wholesale by
 * refreshFeed and grown page by page by loadMoreFeed, and both keep posts, the oldest-timestamp
 * cursor, hasMoreOlderPosts and visiblePostCount in step. refreshFeedLikeFacebook resets the
 * banner, header and scroll position before reloading the feed and then the stories, in that
 * order. Pin toggles change a copy of the cached profile snapshot, stamp its time and save it
 * under the account's cache key.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.PersistenceManager
import com.peltarix.welnelio.composeapp.storage.ProfileCacheStore

/** The public link of a post: its author's key with commas as dots, then its id. */
fun buildShareUrl(post: RemotePost): String = "https://posts.example/post/${post.userId.replace(',', '.')}/${post.postId}"

/**
 * Reloads the feed from the network (not the cache): the posts, the paging cursor (the oldest
 * timestamp) and, when asked, the visible count back to one page. The blocking loader is the
 * isFeedRefreshing flag, raised only when showBlockingLoader is set.
 */
internal suspend fun refreshFeed(
    repository: FeedRepository?,
    idToken: String?,
    isFeedRefreshing: MutableState<Boolean>,
    posts: MutableState<List<RemotePost>>,
    oldestLoadedTimestamp: MutableState<Long?>,
    hasMoreOlderPosts: MutableState<Boolean>,
    visiblePostCount: MutableState<Int>,
    resetVisiblePostCount: Boolean,
    showBlockingLoader: Boolean,
) {
    // With no repository there is nothing to load, and no loader flag is touched.
    val repo = repository ?: return
    if (showBlockingLoader) isFeedRefreshing.value = true
    try {
        // A failed load gives null and returns here, so the current posts stay as they are; the
        // finally block still lowers the loader.
        val fresh = runCatching { repo.loadFeed(idToken, useCache = false) }.getOrNull() ?: return
        posts.value = fresh
        // Zero or negative timestamps are skipped, so the cursor is null when no post has a
        // positive one, and loadMoreFeed then does nothing.
        oldestLoadedTimestamp.value = fresh.map { it.timestamp }.filter { it > 0L }.minOrNull()
        // Any non-empty result is taken to mean older pages may exist; loadMoreFeed later sets the
        // real answer from the page it gets.
        hasMoreOlderPosts.value = fresh.isNotEmpty()
        // minOf(...) is at most FEED_PAGE_SIZE and coerceAtLeast raises it back, so the count
        // always becomes FEED_PAGE_SIZE, even for a shorter list; the screen's take() limits it to
        // the list size.
        if (resetVisiblePostCount) visiblePostCount.value = minOf(FEED_PAGE_SIZE, fresh.size).coerceAtLeast(FEED_PAGE_SIZE)
    } finally {
        // The flag is cleared even when this call did not raise it, which ends any loader that is
        // still showing.
        isFeedRefreshing.value = false
    }
}

/** Reloads the stories past their cache. */
internal suspend fun refreshStories(
    repository: FeedRepository,
    activeCacheKey: String,
    idToken: String?,
    isStoriesRefreshing: MutableState<Boolean>,
    stories: MutableState<List<RemoteStory>>,
    showBlockingLoader: Boolean,
) {
    // Unlike refreshFeed, nothing here catches errors: a failed load throws to the caller after
    // the finally block clears the flag.
    if (showBlockingLoader) isStoriesRefreshing.value = true
    try {
        // The account's stored stories are dropped before the load; a blank cache key falls back
        // to the repository's meKey.
        PersistenceManager.clearStoriesCache(activeCacheKey.ifBlank { repository.meKey })
        stories.value = repository.loadStories(idToken)
    } finally {
        isStoriesRefreshing.value = false
    }
}

/** A pull-to-refresh: the banner goes, the header shows again, the list goes to the top, then feed and stories reload. */
internal suspend fun refreshFeedLikeFacebook(
    repository: FeedRepository,
    maxChromeCollapsePx: Float,
    listState: LazyListState,
    activeCacheKey: String,
    newPostsAvailable: MutableState<Boolean>,
    newPostsCount: MutableState<Int>,
    chromeCollapsePx: MutableFloatState,
    visiblePostCount: MutableState<Int>,
    isFeedLoadingMore: MutableState<Boolean>,
    posts: MutableState<List<RemotePost>>,
    idToken: String?,
    isFeedRefreshing: MutableState<Boolean>,
    oldestLoadedTimestamp: MutableState<Long?>,
    hasMoreOlderPosts: MutableState<Boolean>,
    isStoriesRefreshing: MutableState<Boolean>,
    stories: MutableState<List<RemoteStory>>,
    showBlockingLoader: Boolean,
) {
    newPostsAvailable.value = false
    newPostsCount.value = 0
    isFeedLoadingMore.value = false
    // With a non-negative maximum this is 0, which shows the header at full height.
    chromeCollapsePx.floatValue = 0f.coerceAtMost(maxChromeCollapsePx)
    // A failed scroll is ignored so that the reload still runs.
    runCatching { listState.scrollToItem(0) }
    // The feed reloads first with the visible count reset and the caller's loader choice, and the
    // stories follow without a blocking loader.
    refreshFeed(repository, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount, true, showBlockingLoader)
    refreshStories(repository, activeCacheKey, idToken, isStoriesRefreshing, stories, false)
}

/** Appends the next older page (loadMoreFeedPages) and shows it; nothing while searching or already loading. */
internal suspend fun loadMoreFeed(
    repository: FeedRepository?,
    idToken: String?,
    activeCacheKey: String,
    isFeedLoadingMore: MutableState<Boolean>,
    isFeedRefreshing: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    oldestLoadedTimestamp: MutableState<Long?>,
    hasMoreOlderPosts: MutableState<Boolean>,
    posts: MutableState<List<RemotePost>>,
    visiblePostCount: MutableState<Int>,
) {
    val repo = repository ?: return
    // With no cursor yet (no feed loaded, or no positive timestamps), there is no point to page
    // back from.
    val before = oldestLoadedTimestamp.value ?: return
    // Paging stops when the server has said there is no more, when a load or refresh is already
    // running, or while a search filters the list.
    if (!hasMoreOlderPosts.value || isFeedLoadingMore.value || isFeedRefreshing.value || searchQuery.value.isNotBlank()) return
    isFeedLoadingMore.value = true
    try {
        // The ids already in the list are passed along with the cursor and the token (blank when
        // there is none).
        val page = repo.loadMoreFeedPages(before, idToken.orEmpty(), posts.value.map { it.postId }.toSet())
        if (page.posts.isNotEmpty()) {
            posts.value = posts.value + page.posts
            // The cursor only moves back in time: for example, before = 1000 with a page holding
            // 900 and 950 gives 900.
            oldestLoadedTimestamp.value = minOf(before, page.posts.minOf { it.timestamp })
            // The new posts are shown at once, because the visible count grows by exactly the page
            // size.
            visiblePostCount.value += page.posts.size
            // The whole merged list is cached, not only the new page.
            PersistenceManager.saveFeedToCache(activeCacheKey.ifBlank { repo.meKey }, posts.value)
        }
        // This is set even when the page is empty, so an empty final page stops further paging.
        hasMoreOlderPosts.value = page.hasMore
    } finally {
        isFeedLoadingMore.value = false
    }
}

/** Toggles this account's reaction on the post, then reloads the feed quietly. */
internal suspend fun submitReaction(
    repository: FeedRepository,
    post: RemotePost,
    reaction: String,
    idToken: String?,
    isFeedRefreshing: MutableState<Boolean>,
    posts: MutableState<List<RemotePost>>,
    oldestLoadedTimestamp: MutableState<Long?>,
    hasMoreOlderPosts: MutableState<Boolean>,
    visiblePostCount: MutableState<Int>,
) {
    // A failed toggle is ignored; the feed reloads anyway, without resetting the visible count and
    // without the blocking loader.
    runCatching { repository.toggleReaction(post, reaction, idToken) }
    refreshFeed(repository, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount, false, false)
}

/** A user's posts (ProfilePostsLoader) and their count. */
internal suspend fun refreshProfilePosts(
    repository: FeedRepository,
    userId: String,
    idToken: String,
    profilePosts: MutableState<List<RemotePost>>,
    postCount: MutableState<Int>,
    useCache: Boolean,
) {
    // coroutineScope supplies the CoroutineScope the loader is invoked with, and it suspends until
    // that work and any children it started are done.
    val loaded = kotlinx.coroutines.coroutineScope { ProfilePostsLoader(userId, repository, useCache, idToken, 60)(this) }
    profilePosts.value = loaded
    // The count is the size of the loaded list, so it is capped by whatever the loader returns.
    postCount.value = loaded.size
}

/** Pins or unpins a post on the own profile; the list is kept with the profile snapshot. */
internal fun pinProfilePost(
    session: MutableState<AuthSession?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    currentProfile: MutableState<RemoteUser?>,
    post: RemotePost,
) = togglePinnedId(session, cachedProfileSnapshot, currentProfile, post) { snapshot, ids -> snapshot.copy(pinnedPostIds = ids(snapshot.pinnedPostIds)) }

/** Pins or unpins a post as a skill on the own profile. */
internal fun pinProfilePostAsSkill(
    session: MutableState<AuthSession?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    currentProfile: MutableState<RemoteUser?>,
    post: RemotePost,
) = togglePinnedId(session, cachedProfileSnapshot, currentProfile, post) { snapshot, ids -> snapshot.copy(skillPostIds = ids(snapshot.skillPostIds)) }

/**
 * Shared by both pin actions: change picks which id list to edit and receives a function that
 * toggles this post's id in that list.
 */
private fun togglePinnedId(
    session: MutableState<AuthSession?>,
    cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    currentProfile: MutableState<RemoteUser?>,
    post: RemotePost,
    change: (CachedProfileSnapshot, (List<String>) -> List<String>) -> CachedProfileSnapshot,
) {
    // Without a signed-in session there is no cache key, so nothing changes.
    val active = session.value ?: return
    // If no snapshot is cached yet, one is built from the loaded profile; with neither present,
    // nothing happens.
    val snapshot = cachedProfileSnapshot.value ?: currentProfile.value?.let { CachedProfileSnapshot(it) } ?: return
    // Toggle example: ids [a, b] with post b gives [a]; with post c it gives [a, b, c].
    val updated = change(snapshot) { ids -> if (post.postId in ids) ids - post.postId else ids + post.postId }
    cachedProfileSnapshot.value = updated.copy(updatedAt = currentTimeMillis())
    // A failed save is ignored; the in-memory snapshot keeps the change, so the screen still shows
    // it.
    runCatching { ProfileCacheStore.saveCachedProfile(active.accountCacheKey(), cachedProfileSnapshot.value!!) }
}
