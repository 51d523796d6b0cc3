package com.peltarix.welnelio.composeapp.model

/**
 * Every property has a default, so it can be built with no arguments; type defaults to "image"
 * when not given.
 */
data class RemoteStory(
    val storyId: String = "",
    val userId: String = "",
    val username: String = "",
    val avatarUrl: String? = null,
    val storyUrl: String? = null,
    val type: String? = "image",
    val textContent: String? = null,
    val backgroundColor: String? = null,
    val musicUrl: String? = null, // Music URL
    val musicTitle: String? = null, // Song title
    val timestamp: Long = 0L,
    val isSeen: Boolean = false, // Whether the story has been seen
    val isMyStory: Boolean = false,
    val isFriend: Boolean = false // Whether the story owner is a friend
)
