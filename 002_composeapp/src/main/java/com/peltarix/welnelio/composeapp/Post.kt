package com.peltarix.welnelio.composeapp

/**
 * A feed post. [backgroundStyle] defaults to -1.
 */
internal data class Post(
    val postId: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val authorImage: String? = null,
    val content: String = "",
    val timestamp: Long = 0L,
    val mediaUrls: List<String> = emptyList(),
    val thumbnailUrls: List<String> = emptyList(),
    val likes: Int = 0,
    val comments: Int = 0,
    val backgroundStyle: Int = -1
)
