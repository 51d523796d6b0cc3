/*
 * Adapts message-actor lookup into a function object that takes a RemoteMessage and returns
 * ChatActorInfo. It holds the own identity keys and four shared state holders, and forwards them,
 * with the message, to resolveMessageActor.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser

private class MessageActorResolver(
    private val ownChatIdentityKeys: Set<String>,
    private val currentProfile: MutableState<RemoteUser?>,
    private val session: MutableState<AuthSession?>,
    private val allUsers: MutableState<List<RemoteUser>>,
    private val friendThreads: MutableState<List<RemoteChatThread>>
) : (RemoteMessage) -> ChatActorInfo {
    /**
     * The holders are passed, not their values, so each call works from whatever state they hold
     * at that moment.
     */
    override fun invoke(message: RemoteMessage): ChatActorInfo = resolveMessageActor(
        ownChatIdentityKeys = ownChatIdentityKeys,
        currentProfile = currentProfile,
        session = session,
        allUsers = allUsers,
        friendThreads = friendThreads,
        message = message
    )
}
