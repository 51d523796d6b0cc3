/*
 * Binds one post to a pin callback, yielding a no-argument function that passes that post on.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class PinPostAction(
    private val onPinPostClick: (RemotePost) -> Unit,
    private val post: RemotePost
) : () -> Unit {
    override fun invoke() {
        onPinPostClick(post)
    }
}
