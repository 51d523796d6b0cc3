/*
 * Wraps the shared back stack holder in a no-argument function that calls navigateBack on it.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.navigation.AppRoute

private class NavigateBackFive(
    private val backStack: MutableState<List<AppRoute>>
) : () -> Unit {
    override fun invoke() = navigateBack(backStack = backStack)
}
