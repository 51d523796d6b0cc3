/*
 * A no-argument callback that marks one post as selected by writing it into the shared
 * selectedPost state.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class SetSelectedPostAction(
    private val post: RemotePost,
    private val selectedPost: MutableState<RemotePost?>,
) : () -> Unit {
    override fun invoke() {
        selectedPost.value = post
    }
}
