/*
 * Sends a follow request for one user through the REST client. If the call throws, it undoes the
 * local follow state by removing the target key and lowering that user's follower count.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

internal class RollbackFollowUser(
    private val client: FirebaseRestClient,
    private val activeSession: AuthSession,
    private val targetUserKey: String,
    private val followingSet: MutableState<Set<String>>,
    private val followerCounts: MutableState<Map<String, Int>>
) {
    suspend operator fun invoke() {
        runCatching {
            // Passes the session's emailKey and idToken together with the target key.
            client.followUser(activeSession.emailKey, targetUserKey, activeSession.idToken)
        }.onFailure {
            // Revert instantly
            followingSet.value -= targetUserKey
            // This copies the counts into a new map and reassigns it, so the state gets a new
            // value. A count of 5 becomes 4, and an absent count defaults to 1, which gives 0.
            followerCounts.value = followerCounts.value.toMutableMap().also { counts ->
                counts[targetUserKey] = (counts[targetUserKey] ?: 1) - 1
            }
        }
    }
}
