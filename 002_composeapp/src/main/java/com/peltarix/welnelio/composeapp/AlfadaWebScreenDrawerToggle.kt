/*
 * Opens the drawer if it is closed and closes it if open, reading isOpen first.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.material3.DrawerState

internal suspend fun alfadaWebScreenDrawerToggle(drawerState: DrawerState) {
    if (drawerState.isOpen) {
        drawerState.close()
    } else {
        drawerState.open()
    }
}
