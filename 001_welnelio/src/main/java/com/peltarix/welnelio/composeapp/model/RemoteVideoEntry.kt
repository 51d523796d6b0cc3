/*
 * Holds one video's text fields. All default to empty and duration to null, so partial data still
 * builds.
 */
package com.peltarix.welnelio.composeapp.model

data class RemoteVideoEntry(
    val videoId: String = "",
    val title: String = "",
    val channel: String = "",
    val url: String = "",
    val thumbnail: String = "",
    val description: String = "",
    val publishedAt: String = "",
    val source: String = "",
    val duration: String? = null,
)
