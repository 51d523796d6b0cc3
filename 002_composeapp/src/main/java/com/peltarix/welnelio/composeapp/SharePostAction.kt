/*
 * A no-argument callback that, when invoked, puts its captured post into pendingSharePostState,
 * replacing any post already pending.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class SharePostAction(
    private val post: RemotePost,
    private val pendingSharePostState: MutableState<RemotePost?>,
) : () -> Unit {
    override fun invoke() {
        pendingSharePostState.value = post
    }
}
