package com.peltarix.welnelio.composeapp

/** A drawer row: the [destination] it opens and an optional [description]. */
private data class DrawerEntry(
    val destination: DrawerDestination,
    val description: String? = null,
)
