/*
 * Marks internal notifications as read by writing true to each one's read field, one request per
 * id, on the IO dispatcher.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markInternalNotificationsReadTask(
    meKey: String,
    notificationIds: List<String>,
    idToken: String?
) = withContext(Dispatchers.IO) {
    // Blank ids and duplicates are dropped first, so ["a", "", "a"] sends a single request.
    notificationIds
        .asSequence()
        .filter { it.isNotBlank() }
        .distinct()
        .forEach { notificationId ->
            putJson(
                "https://realtime-store.example/InternalNotifications/$meKey/$notificationId/read.json",
                "true",
                idToken
            )
        }
}
