/*
 * Reads the user's Friends JSON object on the IO dispatcher and returns its keys as a set, empty
 * when absent or on any failure.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getFriendsTask(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
    runCatching {
        val obj = getJson("https://social-backend.example/Friends/$meKey.json", idToken).toJsonObjectOrNull()
        obj?.keys()?.asSequence()?.toSet() ?: emptySet()
    }.getOrDefault(emptySet())
}
