/*
 * A no-argument callback that stores one post in the shared selectedReactionPost state, replacing
 * whatever post it held before.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class SetSelectedReactionPostAction(
    private val post: RemotePost,
    private val selectedReactionPost: MutableState<RemotePost?>,
) : () -> Unit {
    override fun invoke() {
        selectedReactionPost.value = post
    }
}
