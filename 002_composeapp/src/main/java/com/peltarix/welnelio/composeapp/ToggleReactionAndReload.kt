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
    repository?.let { repo ->
        runCatching { repo.toggleReaction(post, reaction, idToken) }
        // If the reload throws after this clear, the list stays empty.
        posts.clear()
        posts.addAll(repo.loadGroupFeed(groupId, idToken, false))
    }
}
