/*
 * Returns the child key names under one user's SentRequests node as a set, fetched on the IO
 * dispatcher.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getSentRequestsTask(meKey: String, idToken: String?): Set<String> =
    withContext(Dispatchers.IO) {
        // A thrown error or a null parse result both give an empty set instead of propagating.
        val node =
            runCatching { toJsonObjectOrNull(getJson("https://realtime-db.example/SentRequests/$meKey.json", idToken)) }.getOrNull()
                ?: return@withContext emptySet()
        val out = mutableSetOf<String>()
        val names = node.keys()
        while (names.hasNext()) out.add(names.next())
        out
    }
