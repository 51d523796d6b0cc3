/*
 * A file-private action that, on each call, launches refreshProfilePosts with this user, the token
 * and the profilePosts and postCount states.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RefreshPostsActionAlt2(
    private val scope: CoroutineScope,
    private val repository: FeedRepository,
    private val userId: String,
    private val idToken: String,
    private val profilePosts: MutableState<List<RemotePost>>,
    private val postCount: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Each invocation starts a separate coroutine, so repeated calls can run overlapping
        // refreshes within the same scope.
        scope.launch {
            refreshProfilePosts(repository, userId, idToken, profilePosts, postCount, false)
        }
    }
}
