/*
 * Passes the story's userId, storyId and the token to markStorySeen; a null repository skips the
 * call.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteStory

internal suspend fun markStorySeenEffect(
    repository: FeedRepository?,
    story: RemoteStory,
    idToken: String
) {
    repository?.markStorySeen(story.userId, story.storyId, idToken)
}
