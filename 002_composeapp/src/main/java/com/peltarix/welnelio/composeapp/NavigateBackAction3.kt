/*
 * Makes a no-argument function object that forwards its back-stack state holder to navigateBack
 * when called.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.navigation.AppRoute

private class NavigateBackAction3(
    private val backStack: MutableState<List<AppRoute>>
) : () -> Unit {
    override fun invoke() = navigateBack(backStack)
}
