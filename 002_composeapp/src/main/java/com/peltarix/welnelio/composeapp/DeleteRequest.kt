/*
 * Deletes a request through the client, then reports it handled.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

internal suspend fun deleteRequest(
    client: FirebaseRestClient,
    meKey: String,
    request: RemoteFriendRequest,
    idToken: String,
    onHandled: () -> Unit,
) {
    client.deleteFriendRequest(meKey, request, idToken)
    // Not reached if the delete call throws.
    onHandled()
}
