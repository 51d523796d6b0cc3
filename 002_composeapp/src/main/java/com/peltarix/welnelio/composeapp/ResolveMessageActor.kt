/*
 * Turns a RemoteMessage into a ChatActorInfo by passing it to resolveMessageActor, along with a
 * fixed set of identity keys and four state holders.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser

internal class ResolveMessageActor(
    private val ownChatIdentityKeys: Set<String>,
    private val currentProfile: MutableState<RemoteUser?>,
    private val session: MutableState<AuthSession?>,
    private val allUsers: MutableState<List<RemoteUser>>,
    private val friendThreads: MutableState<List<RemoteChatThread>>
) : (RemoteMessage) -> ChatActorInfo {
    /**
     * The holders themselves are passed, not their values, so each call gets the live holders
     * rather than values captured when this object was built.
     */
    override fun invoke(message: RemoteMessage) = resolveMessageActor(
        ownChatIdentityKeys,
        currentProfile,
        session,
        allUsers,
        friendThreads,
        message
    )
}
