/*
 * Reads one user by key on the IO dispatcher and returns the mapped RemoteUser, or null when
 * toJsonObjectOrNull yields null.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteUser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadUserTask(emailKey: String, idToken: String?): RemoteUser? = withContext(Dispatchers.IO) {
    val json = getJson("https://realtime-store.example/Users/$emailKey.json", idToken)
    json.toJsonObjectOrNull()?.toRemoteUser(emailKey)
}
