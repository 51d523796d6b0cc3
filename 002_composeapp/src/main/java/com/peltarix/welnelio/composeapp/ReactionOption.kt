package com.peltarix.welnelio.composeapp

/**
 * A reaction's emoji and its label.
 */
internal data class ReactionOption(val emoji: String, val label: String)
