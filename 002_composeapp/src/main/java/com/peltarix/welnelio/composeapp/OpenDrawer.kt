/*
 * Opens the given drawer; being private, only this file can call it.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
