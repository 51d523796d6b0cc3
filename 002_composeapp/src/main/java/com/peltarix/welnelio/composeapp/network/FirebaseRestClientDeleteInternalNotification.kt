/*
 * Deletes one entry under InternalNotifications for meKey, and a blank notificationId returns
 * early without any request.
 */
package com.peltarix.welnelio.composeapp.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteInternalNotificationTask(meKey: String, notificationId: String, idToken: String?) {
    withContext<Unit>(Dispatchers.IO) {
        if (notificationId.isBlank()) return@withContext
        deleteJson("https://realtime-db.example/InternalNotifications/$meKey/$notificationId.json", idToken)
    }
}
