package com.peltarix.welnelio.composeapp

/**
 * Pairs a section title with its emoji strings.
 */
internal data class EmojiSection(
    val title: String,
    val emojis: List<String>
)
