package com.peltarix.welnelio.composeapp

/** One drawer action row for [destination]. */
private data class DrawerMenuItemSpec(
    val destination: DrawerDestination,
)
