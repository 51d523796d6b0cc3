/*
 * Counts the keys of the user's Followers JSON object on the IO dispatcher, giving 0 if the object
 * is missing or anything throws.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getFollowerCountTask(meKey: String, idToken: String?): Int = withContext(Dispatchers.IO) {
    runCatching {
        val obj = getJson("https://social-backend.example/Followers/$meKey.json", idToken).toJsonObjectOrNull()
        obj?.length() ?: 0
    }.getOrDefault(0)
}
