/*
 * Describes one uploaded media file by its remote URL and kind, and derives whether it is visual
 * and what name to show.
 */
package com.peltarix.welnelio.composeapp.model

data class UploadedMediaAttachment(
    val remoteUrl: String,
    val previewUrl: String? = null,
    val kind: String,
    val fileName: String? = null,
    val mimeType: String? = null,
    val durationSeconds: Int = 0,
) {
    /**
     * Kind is compared ignoring case, so "IMAGE" or "Gif" count as visual.
     */
    val isVisual: Boolean
        get() = kind.equals("image", ignoreCase = true) ||
            kind.equals("video", ignoreCase = true) ||
            kind.equals("gif", ignoreCase = true)

    /**
     * A blank or null file name falls back to the URL's last segment without its query:
     * "files/b.png?s=1" gives "b.png", and a URL ending in '/' gives kind.
     */
    val displayName: String
        get() = fileName?.takeIf { it.isNotBlank() }
            ?: remoteUrl.substringAfterLast('/').substringBefore('?').ifBlank { kind }
}
