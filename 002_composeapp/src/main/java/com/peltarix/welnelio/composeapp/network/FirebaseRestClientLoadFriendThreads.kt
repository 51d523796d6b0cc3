/*
 * Builds the user's friend chat list on the IO dispatcher: friend keys are read from the Friends
 * node, and each peer's thread is loaded concurrently. A thread is flagged when that peer has a
 * story in the story window, and the list is sorted with story owners first, then by newest last
 * timestamp.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun loadFriendThreadsTask(meKey: String, idToken: String?, client: FirebaseRestClient): List<RemoteChatThread> =
    withContext(Dispatchers.IO) {
        // A failed request or an unparsable body gives no ids, so the call returns an empty list.
        val ids = runCatching {
                toJsonObjectOrNull(
                    getJson("https://realtime-db.example/Friends/$meKey.json", idToken)
                )?.keys()?.asSequence()?.toList().orEmpty()
            }.getOrNull().orEmpty()

        if (ids.isEmpty()) return@withContext emptyList()
        // The friends whose story the story row still shows; a failed load marks none.
        val storyOwners = runCatching { client.loadStories(meKey, idToken) }.getOrDefault(emptyList())
            .filter { it.isInStoryWindow() }.map { it.userId }.toSet()

        // Any peer load that throws cancels the other loads and fails the whole call.
        coroutineScope {
            ids.map { peerKey ->
                async { loadPeerThread(meKey, peerKey, client, idToken).copy(hasActiveStory = peerKey in storyOwners) }
            }.awaitAll().sortedWith(
                compareByDescending<RemoteChatThread> { it.hasActiveStory }
                    .thenByDescending { it.lastTimestamp }
            )
        }
    }
