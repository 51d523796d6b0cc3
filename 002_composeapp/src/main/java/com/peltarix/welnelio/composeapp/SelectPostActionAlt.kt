/*
 * A file-private no-argument function that writes its post into selectedPost, replacing whatever
 * was selected before.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost

private class SelectPostActionAlt(
    private val post: RemotePost,
    private val selectedPost: MutableState<RemotePost?>
) : () -> Unit {
    override fun invoke() {
        selectedPost.value = post
    }
}
