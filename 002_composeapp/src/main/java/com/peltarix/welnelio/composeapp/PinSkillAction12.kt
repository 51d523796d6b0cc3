/*
 * Binds a fixed post to a callback as a no-argument function that hands that post over on each
 * call.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class PinSkillAction12(
    private val onPinSkillClick: (RemotePost) -> Unit,
    private val post: RemotePost,
) : () -> Unit {
    override fun invoke() {
        onPinSkillClick(post)
    }
}
