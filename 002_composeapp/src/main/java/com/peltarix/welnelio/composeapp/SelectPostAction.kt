/*
 * A no-argument callback that, when invoked, writes its captured post into selectedPostState,
 * replacing any earlier selection.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class SelectPostAction(
    private val post: RemotePost,
    private val selectedPostState: MutableState<RemotePost?>,
) : () -> Unit {
    override fun invoke() {
        selectedPostState.value = post
    }
}
