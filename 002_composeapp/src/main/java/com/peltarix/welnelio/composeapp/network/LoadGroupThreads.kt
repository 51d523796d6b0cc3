/*
 * Starts one async thread load per joined group id and waits for all of them. It then orders the
 * results, so an empty set gives an empty list.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun groupThreadsTask(
    joinedIds: Set<String>,
    meKey: String,
    idToken: String?
): List<RemoteChatThread> = coroutineScope {
    // Inside coroutineScope, one child that throws cancels the others and fails the whole call.
    // sortedWith is stable, so equal keys keep the joined-id order.
    joinedIds.map { gid ->
        async { loadGroupThread(meKey, gid, idToken) }
    }.awaitAll()
        // Threads with unread messages first, then the most recent ones
        .sortedWith(
            compareByDescending<RemoteChatThread> { it.unreadCount > 0L }
                .thenByDescending { it.lastTimestamp }
        )
}
