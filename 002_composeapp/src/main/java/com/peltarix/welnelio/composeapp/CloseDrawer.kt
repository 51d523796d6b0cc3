package com.peltarix.welnelio.composeapp

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation finishes, so call from a coroutine.
 */
private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
