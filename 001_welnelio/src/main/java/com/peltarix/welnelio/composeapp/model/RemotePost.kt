package com.peltarix.welnelio.composeapp.model

// Post details as stored remotely.
data class RemotePost(
    val postId: String = "",
    val userId: String = "",
    val content: String = "",
    val timestamp: Long = 0L,
    val mediaUrls: List<String> = emptyList(),
    val thumbnailUrls: List<String> = emptyList(),
    val mediaTypes: List<String> = emptyList(),

    // Repost fields
    val sharedPostId: String? = null,
    val sharedFromUserId: String? = null,
    val sharedFromName: String? = null,
    val sharedFromImage: String? = null,
    val sharedPostContent: String? = null,
    val sharedMediaUrls: List<String> = emptyList(),
    val sharedMediaTypes: List<String> = emptyList(),

    val reactions: Map<String, Any> = emptyMap(),
    val commentCount: Int = 0,
    val shareCount: Int = 0,
    val viewCount: Long = 0L,

    val authorName: String = "",
    val authorImage: String? = null,
    val authorVerifiedBadge: String? = null,
    val authorVerifiedUntil: Long = 0L,
    val groupId: String? = null,
    val privacy: String = "public",

    // The chosen text background style (-1 when none is chosen)
    val backgroundStyle: Int = -1,
    val textStyle: String? = null
) {
    // Group posts are identified by "<groupId>_<postId>", other posts by their postId
    fun getGlobalId(): String {
        // A null or empty groupId both give the bare postId, so a blank group never adds a leading
        // underscore. For example, groupId "g1" with postId "p9" gives "g1_p9", while groupId ""
        // gives "p9".
        return if (!groupId.isNullOrEmpty()) "${groupId}_$postId" else postId
    }

    // Number of reactions on the post
    val reactionsCount: Int
        get() = reactions.size
}
