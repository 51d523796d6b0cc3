/*
 * Closes the given drawer and suspends until the close finishes.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
