package com.peltarix.welnelio.composeapp

/**
 * File-private, so only code in this file sees it; pairs a section title with its emoji strings.
 */
private data class EmojiSection(
    val title: String,
    val emojis: List<String>
)
