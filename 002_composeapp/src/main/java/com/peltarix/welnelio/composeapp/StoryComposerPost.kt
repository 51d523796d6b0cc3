/*
 * Shares a story from the composer's state: it flags posting, builds a RemoteStory from the
 * profile and the current media and text, sends it through the repository, then closes the sheet
 * or shows the error.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.UserProfile

internal suspend fun postStory(
    onDismiss: () -> Unit,
    isPosting: MutableState<Boolean>,
    repository: FeedRepository,
    profile: UserProfile,
    idToken: String,
    mediaUrl: MutableState<String>,
    isTextStory: MutableState<Boolean>,
    text: MutableState<String>,
    storyError: MutableState<String>,
) {
    isPosting.value = true
    storyError.value = ""
    // A failed upload keeps the sheet open with its message, so the story can be shared again.
    val result = runCatching {
        // The id and the timestamp come from separate clock reads, so they can differ.
        val storyId = currentTimeMillis().toString()
        val story = RemoteStory(
            storyId = storyId,
            userId = profile.userId,
            username = profile.username.ifBlank { profile.email.substringBefore("@") },
            avatarUrl = profile.imageUrl,
            storyUrl = mediaUrl.value.ifBlank { null },
            type = if (isTextStory.value && mediaUrl.value.isBlank()) "text" else "image",
            textContent = if (isTextStory.value) text.value.ifBlank { null } else null,
            backgroundColor = null,
            timestamp = currentTimeMillis(),
        )
        repository.createStory(story, idToken)
    }
    // This is cleared on both outcomes, since runCatching caught any failure.
    isPosting.value = false
    if (result.isSuccess) onDismiss()
    result.exceptionOrNull()?.let { storyError.value = it.message ?: "Failed to share story" }
}
