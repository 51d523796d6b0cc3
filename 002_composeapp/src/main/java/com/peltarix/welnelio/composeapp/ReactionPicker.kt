/*
 * A one-argument callback: each call launches a coroutine in the captured scope that toggles the
 * given reaction on the captured post, then reloads the group's feed into posts.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.peltarix.welnelio.composeapp.model.RemotePost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ReactionPicker(
    private val scope: CoroutineScope,
    private val repository: FeedRepository?,
    private val posts: SnapshotStateList<RemotePost>,
    private val groupId: String,
    private val idToken: String,
    private val post: RemotePost,
) : (String) -> Unit {
    override fun invoke(reaction: String) {
        scope.launch {
            toggleReactionAndReload(repository, posts, groupId, idToken, post, reaction)
        }
    }
}
