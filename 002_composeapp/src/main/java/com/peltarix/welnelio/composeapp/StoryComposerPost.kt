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
) {
    isPosting.value = true
    // A failed upload is ignored; the sheet closes either way.
    runCatching {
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
    // Runs even when the upload throws, so the posting flag always resets.
    isPosting.value = false
    onDismiss()
}
