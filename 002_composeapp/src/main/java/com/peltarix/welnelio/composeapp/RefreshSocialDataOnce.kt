/*
 * Runs one social-data refresh by calling refreshSocialDataNow with forceRefresh set to false. The
 * session, the client and every state holder are passed through unchanged, so that function writes
 * its results straight into the caller's shared state.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

private suspend fun refreshSocialDataOnce(
    session: MutableState<AuthSession?>,
    client: FirebaseRestClient,
    sentRequests: MutableState<Set<String>>,
    followingSet: MutableState<Set<String>>,
    myFriends: MutableState<Set<String>>,
    allUsers: MutableState<List<RemoteUser>>,
    followerCounts: MutableState<Map<String, Int>>
) {
    refreshSocialDataNow(
        session = session,
        client = client,
        sentRequests = sentRequests,
        followingSet = followingSet,
        myFriends = myFriends,
        allUsers = allUsers,
        followerCounts = followerCounts,
        forceRefresh = false
    )
}
