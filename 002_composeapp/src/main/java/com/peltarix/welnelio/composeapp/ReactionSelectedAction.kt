/*
 * Turns a chosen reaction string into a background submission for one post, passing submitReaction
 * the repository, the token and the feed's shared Compose state holders so it can update them.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReactionSelectedAction(
    private val scope: CoroutineScope,
    private val repository: FeedRepository,
    private val post: RemotePost,
    private val idToken: String?,
    private val isFeedRefreshing: MutableState<Boolean>,
    private val posts: MutableState<List<RemotePost>>,
    private val oldestLoadedTimestamp: MutableState<Long?>,
    private val hasMoreOlderPosts: MutableState<Boolean>,
    private val visiblePostCount: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(reaction: String) {
        // Launching in the given scope lets the callback return at once, while the suspend work
        // runs under that scope's lifetime and context.
        scope.launch {
            // A null idToken is passed through unchanged.
            submitReaction(repository, post, reaction, idToken, isFeedRefreshing, posts, oldestLoadedTimestamp, hasMoreOlderPosts, visiblePostCount)
        }
    }
}
