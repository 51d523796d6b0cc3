/*
 * Closes the navigation drawer and suspends until the drawer state change finishes.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.material3.DrawerState

internal suspend fun alfadaWebScreenDrawerClose(drawerState: DrawerState) {
    drawerState.close()
}
