/*
 * Marks one story as seen by writing true under its seenBy entry keyed by meKey, returning
 * putJson's result.
 */
package com.peltarix.welnelio.composeapp.network

internal suspend fun markStoryAsSeenTask(
    storyUserId: String,
    storyId: String,
    meKey: String,
    idToken: String?
): String {
    return putJson(
        url = "https://chat-db.example/Stories/$storyUserId/$storyId/seenBy/$meKey.json",
        bodyJson = "true",
        idToken = idToken
    )
}
