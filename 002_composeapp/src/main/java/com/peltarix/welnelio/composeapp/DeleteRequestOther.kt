/*
 * Removes a request through the client's delete call, then reports it handled.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient

internal suspend fun deleteRequestOther(
    client: FirebaseRestClient,
    meKey: String,
    request: RemoteFriendRequest,
    idToken: String,
    onHandled: () -> Unit,
) {
    client.deleteFriendRequest(meKey, request, idToken)
    // Runs only after the delete call returns normally.
    onHandled()
}
