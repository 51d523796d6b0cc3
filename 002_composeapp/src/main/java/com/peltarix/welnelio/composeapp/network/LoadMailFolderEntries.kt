/*
 * Fetches one mail folder for a user as a keyed JSON object and turns each child object into a
 * RemoteEmailEntry whose id is its key. The entries are returned newest first by timestamp.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteEmailEntry

internal suspend fun loadMailFolderTask(
    meKey: String,
    folder: String,
    idToken: String?,
): List<RemoteEmailEntry> {
    // When no JSON object comes back, the folder is treated as empty.
    val root = toJsonObjectOrNull(
        getJson("https://realtime-db.example/ALfadaMail/$meKey/$folder.json", idToken)
    ) ?: return emptyList()
    return buildList {
        root.keys().forEach { key ->
            val obj = root.optJSONObject(key) ?: return@forEach
            // Missing text fields become empty, except a blank date, which becomes null. The
            // folder falls back to the requested name. A missing timestamp becomes 0, so that
            // entry sorts after any positive one.
            add(
                RemoteEmailEntry(
                    emailId = key,
                    from = obj.optString("from"),
                    to = obj.optString("to"),
                    subject = obj.optString("subject"),
                    body = obj.optString("body"),
                    date = obj.optString("date").ifBlank { null },
                    isRead = obj.optBoolean("isRead", false),
                    isStarred = obj.optBoolean("isStarred", false),
                    timestamp = obj.optLong("timestamp", 0L),
                    folder = obj.optString("folder", folder),
                ),
            )
        }
    }.sortedByDescending { it.timestamp }
}
