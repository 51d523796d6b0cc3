/*
 * Stores one story as JSON under Stories, keyed by the owner's emailKey and storyId.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteStory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createStoryTask(
    emailKey: String,
    idToken: String?,
    story: RemoteStory
): String = withContext(Dispatchers.IO) {
    val storyJson = buildStoryJson(story)
    val path = "https://realtime-db.example/Stories/$emailKey/${story.storyId}.json"
    // Its result is the function's return value.
    putJson(path, storyJson, idToken)
}
