package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

/**
 * Runs one reaction toggle for a single post, then refreshes the profile.
 */
internal class ToggleReactionTask(
    private val repository: FeedRepository?,
    private val onProfileRefresh: () -> Unit,
    private val post: RemotePost,
    private val reaction: String,
    private val idToken: String,
) {
    suspend operator fun invoke() {
        // With a null repository nothing runs, not even the profile refresh.
        repository?.let {
            // A failed toggle is ignored; the profile is refreshed either way.
            runCatching { it.toggleReaction(post, reaction, idToken) }
            onProfileRefresh()
        }
    }
}
