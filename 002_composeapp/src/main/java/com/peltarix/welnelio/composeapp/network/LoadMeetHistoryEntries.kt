/*
 * Fetches a user's meeting history map and turns each pipe-delimited value into a
 * RemoteMeetingHistoryEntry. When no JSON object comes back, the result is empty. Entries are
 * returned newest first.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteMeetingHistoryEntry

internal suspend fun loadMeetHistoryTask(
    meKey: String,
    idToken: String?,
): List<RemoteMeetingHistoryEntry> {
    val root = toJsonObjectOrNull(
        getJson("https://realtime-db.example/MeetHistory/$meKey.json", idToken)
    ) ?: return emptyList()
    return buildList {
        root.keys().forEach { timestampKey ->
            // Each value holds '|'-separated fields; the key is the entry's timestamp.
            val value = root.optString(timestampKey)
            val parts = value.split('|')
            // Example: the value "abc|Standup|10:00" under key "1700" gives roomId abc, label
            // Standup, timestampLabel 10:00 and timestamp 1700. A blank first field uses the key
            // as roomId, and a non-numeric key gives timestamp 0.
            add(
                RemoteMeetingHistoryEntry(
                    roomId = parts.getOrNull(0).orEmpty().ifBlank { timestampKey },
                    label = parts.getOrNull(1).orEmpty(),
                    timestampLabel = parts.getOrNull(2).orEmpty(),
                    timestamp = timestampKey.toLongOrNull() ?: 0L,
                ),
            )
        }
    }.sortedByDescending { it.timestamp }
}
