/*
 * A no-argument function that, when invoked, hands its stored post to the pin-skill callback.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost

internal class PinSkillAction(
    private val onPinSkillClick: (RemotePost) -> Unit,
    private val post: RemotePost
) : () -> Unit {
    override fun invoke() {
        onPinSkillClick(post)
    }
}
