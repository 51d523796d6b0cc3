package com.peltarix.welnelio.composeapp

import androidx.compose.ui.platform.UriHandler

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class ShareTask(
    private val repository: FeedRepository?,
    private val uriHandler: UriHandler,
    private val post: RemotePost,
    private val onProfileRefresh: () -> Unit,
    private val idToken: String,
) {
    suspend operator fun invoke() {
        // A failed share count update does not keep the share link from opening.
        repository?.let { runCatching { it.incrementShareCount(post, idToken) } }
        // These steps run even with a null repository; only the share count update is skipped.
        uriHandler.openUri(buildShareUrl(post))
        onProfileRefresh()
    }
}
