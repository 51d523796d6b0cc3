/*
 * Binds a fixed post to a callback as a no-argument function that passes that post on each call.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class PinPostAction10(
    private val onPinPostClick: (RemotePost) -> Unit,
    private val post: RemotePost,
) : () -> Unit {
    override fun invoke() {
        onPinPostClick(post)
    }
}
