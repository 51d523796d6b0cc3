/*
 * Binds a back-stack MutableState once, letting callers trigger navigateBack through a plain () ->
 * Unit.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.navigation.AppRoute

private class NavigateBack36(
    private val backStack: MutableState<List<AppRoute>>,
) : () -> Unit {
    override fun invoke() {
        navigateBack(backStack)
    }
}
