/*
 * Makes a no-argument function that stores its fixed post in the given Compose state on each call,
 * so readers of that state recompose.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class SelectPostAction12(
    private val selectedPost: MutableState<RemotePost?>,
    private val post: RemotePost,
) : () -> Unit {
    override fun invoke() {
        selectedPost.value = post
    }
}
