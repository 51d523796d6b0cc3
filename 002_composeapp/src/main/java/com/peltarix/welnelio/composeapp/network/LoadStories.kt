/*
 * Downloads the whole Stories tree on the IO dispatcher, flattens its two levels (owner key, then
 * story key) into RemoteStory values and returns them newest first. isInStoryWindow is a separate
 * check that callers can apply to decide which stories still show.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.currentTimeMillis
import com.peltarix.welnelio.composeapp.model.RemoteStory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadStoriesTask(meKey: String, idToken: String?): List<RemoteStory> = withContext(Dispatchers.IO) {
    val json = getJson("https://realtime-store.example/Stories.json", idToken)
    // If toJsonObjectOrNull yields null, nothing is parsed and the result is an empty list.
    val root = json.toJsonObjectOrNull() ?: return@withContext emptyList()
    val stories = mutableListOf<RemoteStory>()
    val ownerKeys = root.keys()
    while (ownerKeys.hasNext()) {
        val ownerKey = ownerKeys.next()
        // Entries that are not JSON objects, at either level, are skipped rather than failing the
        // whole load.
        val storiesObject = root.optJSONObject(ownerKey) ?: continue
        val storyKeys = storiesObject.keys()
        while (storyKeys.hasNext()) {
            val storyKey = storyKeys.next()
            val storyObject = storiesObject.optJSONObject(storyKey) ?: continue
            stories += storyObject.toRemoteStory(storyKey, ownerKey, meKey)
        }
    }
    stories.sortedByDescending { it.timestamp }
}

/**
 * Whether the story row still shows the story: stamped at most 24 * 60 * 60 * 1000 = 86,400,000 ms
 * before now, or up to two hours ahead.
 */
fun RemoteStory.isInStoryWindow(now: Long = currentTimeMillis()): Boolean =
    timestamp >= now - 24 * 60 * 60 * 1000L && timestamp <= now + 2 * 60 * 60 * 1000L
