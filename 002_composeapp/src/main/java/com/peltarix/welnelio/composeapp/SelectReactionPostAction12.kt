/*
 * Makes a no-argument function that writes its fixed post into the given nullable Compose state on
 * each call, overwriting the earlier value.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class SelectReactionPostAction12(
    private val selectedReactionPost: MutableState<RemotePost?>,
    private val post: RemotePost,
) : () -> Unit {
    override fun invoke() {
        selectedReactionPost.value = post
    }
}
