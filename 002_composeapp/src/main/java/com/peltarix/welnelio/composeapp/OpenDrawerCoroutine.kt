/*
 * Wraps opening a Material 3 drawer as a suspending call bound to one DrawerState.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.material3.DrawerState

private class OpenDrawerCoroutine(
    private val drawerState: DrawerState,
) {
    suspend operator fun invoke() {
        drawerState.open()
    }
}
