/*
 * Binds the session, cached profile snapshot and current profile holders into a function object
 * that takes a RemotePost and hands it, together with those holders, to pinProfilePost.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot

internal class PinProfilePostAction(
    private val session: MutableState<AuthSession?>,
    private val cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    private val currentProfile: MutableState<RemoteUser?>
) : (RemotePost) -> Unit {
    /**
     * The holders go through by reference, so pinProfilePost sees their contents as of this call.
     */
    override fun invoke(post: RemotePost) {
        pinProfilePost(
            session = session,
            cachedProfileSnapshot = cachedProfileSnapshot,
            currentProfile = currentProfile,
            post = post
        )
    }
}
