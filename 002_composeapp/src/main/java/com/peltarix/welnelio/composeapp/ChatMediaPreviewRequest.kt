/*
 * Module-internal immutable bundle of three string lists, a start index and a title.
 */
package com.peltarix.welnelio.composeapp

internal data class ChatMediaPreviewRequest(
    val mediaUrls: List<String>,
    val thumbnailUrls: List<String>,
    val mediaTypes: List<String>,
    val initialIndex: Int,
    val title: String,
)
