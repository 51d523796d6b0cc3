package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemotePost

import kotlinx.coroutines.delay

internal suspend fun pollForNewPosts(
    repository: FeedRepository?,
    idToken: String?,
    posts: MutableState<List<RemotePost>>,
    newPostsAvailable: MutableState<Boolean>,
    newPostsCount: MutableState<Int>,
) {
    // Without a repository nothing is polled; otherwise the loop runs until the calling coroutine
    // is cancelled.
    if (repository == null) return
    // The newest post already counted, so a post that stays unloaded is counted once.
    var countedLatestId: String? = null
    while (true) {
        delay(30_000L)
        // Fetch only the newest post ID on every tick.
        try {
            val latestId = repository.getLatestPostId(idToken)
            // An empty feed skips the check, so the indicator never appears before a first load.
            if (latestId != null && posts.value.isNotEmpty() && latestId != posts.value.firstOrNull()?.postId) {
                // Confirm the post isn't already loaded before surfacing the indicator.
                if (posts.value.none { it.postId == latestId } && latestId != countedLatestId) {
                    countedLatestId = latestId
                    newPostsAvailable.value = true
                    newPostsCount.value++
                }
            }
        } catch (e: Exception) {
            // Failed checks are ignored; the next tick tries again.
        }
    }
}
