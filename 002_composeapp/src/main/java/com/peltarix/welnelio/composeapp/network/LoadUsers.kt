/*
 * Fetches the whole Users tree on the IO dispatcher and hands the raw response to parseUsers.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteUser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadUsersTask(idToken: String?): List<RemoteUser> = withContext(Dispatchers.IO) {
    parseUsers(getJson("https://realtime-store.example/Users.json", idToken))
}
