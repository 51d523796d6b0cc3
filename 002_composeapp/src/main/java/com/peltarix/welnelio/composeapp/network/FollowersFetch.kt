/*
 * Returns the keys of the user's Followers JSON object as a set, read on the IO dispatcher, and
 * empty if missing or failing.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getFollowersTask(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
    runCatching {
        val obj = getJson("https://social-backend.example/Followers/$meKey.json", idToken).toJsonObjectOrNull()
        obj?.keys()?.asSequence()?.toSet() ?: emptySet()
    }.getOrDefault(emptySet())
}
