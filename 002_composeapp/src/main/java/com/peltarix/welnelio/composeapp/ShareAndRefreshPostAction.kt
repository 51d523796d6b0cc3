/*
 * Wraps one post's share action as a no-argument function that a click can call directly. Each
 * call launches a coroutine in the given scope that tries the share count update, opens the share
 * link and then refreshes the feed. The refresh writes into the state holders passed in.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Share callback for one post. The repository may be null; then no share count update is tried.
 */
internal class ShareAndRefreshPostAction(
    private val scope: CoroutineScope,
    private val repository: FeedRepository?,
    private val uriHandler: UriHandler,
    private val post: RemotePost,
    private val idToken: String?,
    private val isFeedRefreshing: MutableState<Boolean>,
    private val posts: MutableState<List<RemotePost>>,
    private val oldestLoadedTimestamp: MutableState<Long?>,
    private val hasMoreOlderPosts: MutableState<Boolean>,
    private val visiblePostCount: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Each invoke starts its own coroutine, so repeated taps can run several updates and
        // refreshes side by side.
        scope.launch {
            // A failed share count update does not stop the link from opening.
            repository?.let {
                runCatching {
                    it.incrementShareCount(post, idToken)
                }
            }
            // Runs only after the count update has finished or failed.
            uriHandler.openUri(buildShareUrl(post))
            // Refreshes the feed after the link opens, passing the possibly null repository
            // through.
            refreshFeed(repository, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount, false, false)
        }
    }
}
