/*
 * Reads the caller's notification node and converts each child object into a notification. A
 * missing or unparseable root returns an empty list.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification

internal suspend fun loadInternalNotificationsTask(
    meKey: String,
    idToken: String?
): List<RemoteInternalNotification> {
    val root = getJson(
        path = "https://chat-database.example/InternalNotifications/$meKey.json",
        idToken = idToken
    ).toJsonObjectOrNull() ?: return emptyList()

    val items = mutableListOf<RemoteInternalNotification>()
    val keys = root.keys()
    while (keys.hasNext()) {
        val id = keys.next()
        // Children that are not JSON objects are skipped instead of failing the whole list.
        val obj = root.optJSONObject(id) ?: continue
        items += obj.toRemoteInternalNotification(id)
    }
    // Newest first; for example, timestamps 5 and 9 come out as 9 then 5.
    return items.sortedByDescending { it.timestamp }
}
