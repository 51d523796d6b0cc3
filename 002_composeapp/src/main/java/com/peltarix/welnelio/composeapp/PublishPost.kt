/*
 * Builds a post from the profile, text and uploaded attachments, sends it through the repository
 * and reports the outcome through the caller's Compose state, resetting the posting flag
 * afterwards.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment
import com.peltarix.welnelio.composeapp.model.UserProfile

suspend fun publishPost(
    client: FeedRepository,
    profile: UserProfile,
    body: String,
    attachments: List<UploadedMediaAttachment>,
    groupId: String?,
    idToken: String,
    selectedPrivacy: MutableState<String>,
    selectedBgColor: MutableState<Int?>,
    attachmentController: MediaAttachmentController,
    onPosted: () -> Unit,
    mediaUrlsInput: MutableState<String>,
    postError: MutableState<String>,
    isPosting: MutableState<Boolean>
) {
    // Exceptions from building or sending the post are captured here instead of thrown, so a
    // failed request still reaches the flag reset below.
    val result = runCatching {
        // Group posts are sent as "public" whatever privacy is selected, a missing background
        // colour is sent as -1, and an attachment without a preview uses its remote URL as
        // thumbnail.
        client.createPost(
            post = RemotePost(
                postId = currentTimeMillis().toString(),
                userId = profile.userId,
                content = body,
                timestamp = currentTimeMillis(),
                mediaUrls = attachments.map { it.remoteUrl },
                thumbnailUrls = attachments.map { it.previewUrl ?: it.remoteUrl },
                mediaTypes = attachments.map { it.kind },
                authorName = profile.username.ifBlank { profile.email.substringBefore("@") },
                authorImage = profile.imageUrl,
                authorVerifiedBadge = profile.verifiedBadge,
                authorVerifiedUntil = profile.verifiedUntil,
                groupId = groupId,
                privacy = if (groupId != null) "public" else selectedPrivacy.value.lowercase(),
                backgroundStyle = selectedBgColor.value ?: -1
            ),
            idToken = idToken
        )
    }

    if (result.isSuccess) {
        attachmentController.clear()
        mediaUrlsInput.value = ""
        onPosted()
    }
    // A failure without a message shows the fallback text, while a success leaves any earlier
    // error text unchanged.
    result.exceptionOrNull()?.let { postError.value = it.message ?: "Failed to publish post" }
    isPosting.value = false
}
