package com.peltarix.welnelio.composeapp

/**
 * Private to this file, so no other file can construct or reference it.
 */
private data class ReactionOption(val emoji: String, val label: String)
