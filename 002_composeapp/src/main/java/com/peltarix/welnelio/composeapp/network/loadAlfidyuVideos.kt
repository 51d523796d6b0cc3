/*
 * Reads the Alfidyu videos node and turns each child object into a RemoteVideoEntry keyed by its
 * child name, returned newest first.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteVideoEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadAlfidyuVideosTask(idToken: String?): List<RemoteVideoEntry> =
    withContext(Dispatchers.IO) {
        // A body that does not parse to an object gives an empty list.
        val o = toJsonObjectOrNull(getJson("https://realtime-db.example/Alfidyu/videos.json", idToken))
            ?: return@withContext emptyList()
        val out = mutableListOf<RemoteVideoEntry>()
        val keys = o.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Children that are not JSON objects are skipped.
            val v = o.optJSONObject(key) ?: continue
            // Missing fields become empty strings, source defaults to ALfidyu, and a blank
            // duration is stored as null.
            out.add(
                RemoteVideoEntry(
                    key,
                    v.optString("title"),
                    v.optString("channel"),
                    v.optString("url"),
                    v.optString("thumbnail"),
                    v.optString("description"),
                    v.optString("publishedAt"),
                    v.optString("source", "ALfidyu"),
                    v.optString("duration").takeIf { it.isNotBlank() },
                ),
            )
        }
        // Ordering compares the publishedAt strings as text.
        out.sortedByDescending { it.publishedAt }
    }
