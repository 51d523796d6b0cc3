/*
 * Accepts a request through the client call that matches its type, then reports it handled.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

internal suspend fun acceptRequest(
    client: FirebaseRestClient,
    meKey: String,
    request: RemoteFriendRequest,
    idToken: String,
    onHandled: () -> Unit
) {
    // Any type that is not one of the two invite strings, including an unknown one, goes to
    // acceptFriendRequest.
    when (request.type) {
        "follow_invite" -> client.acceptFollowInvitation(meKey, request, idToken)
        "group_invite" -> client.acceptGroupInvitation(meKey, request, idToken)
        else -> client.acceptFriendRequest(meKey, request, idToken)
    }
    // Not reached if the accept call throws.
    onHandled()
}
