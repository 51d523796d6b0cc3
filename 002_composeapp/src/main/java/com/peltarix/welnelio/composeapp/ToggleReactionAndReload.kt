/*
 * Toggles a reaction on a post, then reloads the group feed into posts; a null repository skips
 * both.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.peltarix.welnelio.composeapp.model.RemotePost

internal suspend fun toggleReactionAndReload(
    repository: FeedRepository?,
    posts: SnapshotStateList<RemotePost>,
    groupId: String,
    idToken: String,
    post: RemotePost,
    reaction: String,
) {
    // A failing toggle is swallowed by runCatching, so the reload still runs; a failing reload
    // propagates and leaves posts unchanged.
    repository?.let { repo ->
        runCatching { repo.toggleReaction(post, reaction, idToken) }
        // The list is replaced only once the reload has come back.
        val fresh = repo.loadGroupFeed(groupId, idToken, false)
        posts.clear()
        posts.addAll(fresh)
    }
}
