/*
 * Wraps a profile refresh as a no-argument function object. It can be passed wherever a () -> Unit
 * callback is expected, while carrying its own scope, repository and target states.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemotePost

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RefreshProfileAction(
    private val scope: CoroutineScope,
    private val repository: FeedRepository,
    private val userId: String,
    private val idToken: String,
    private val profilePosts: MutableState<List<RemotePost>>,
    private val postCount: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Each call starts a separate coroutine and returns before it finishes, so repeated calls
        // can overlap.
        scope.launch {
            // Results land in profilePosts and postCount, which are shared with whoever built this
            // action.
            refreshProfilePosts(repository, userId, idToken, profilePosts, postCount, false)
        }
    }
}
