/*
 * A callback that adds one to a shared Compose int state each time it is invoked.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableIntState

private class RefreshTickIncrement(
    private val refreshTick: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        refreshTick.intValue += 1
    }
}
