/*
 * A file-private action that stores its post in selectedReactionPost, so Compose readers of that
 * state see the new selection.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class SelectReactionPostActionAlt(
    private val post: RemotePost,
    private val selectedReactionPost: MutableState<RemotePost?>
) : () -> Unit {
    override fun invoke() {
        selectedReactionPost.value = post
    }
}
