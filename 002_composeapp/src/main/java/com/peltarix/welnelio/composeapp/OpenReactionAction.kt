/*
 * A no-argument callback that, when invoked, stores its captured post in
 * selectedReactionPostState, replacing any post held there.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class OpenReactionAction(
    private val post: RemotePost,
    private val selectedReactionPostState: MutableState<RemotePost?>,
) : () -> Unit {
    override fun invoke() {
        selectedReactionPostState.value = post
    }
}
