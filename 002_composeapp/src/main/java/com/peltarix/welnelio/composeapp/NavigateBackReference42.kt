/*
 * Same wrapper as its sibling: calling it runs navigateBack on the captured back-stack state.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.navigation.AppRoute

/** Navigates back using [backStack]. */
internal class NavigateBackReference42(
    private val backStack: MutableState<List<AppRoute>>,
) : () -> Unit {
    override fun invoke() {
        navigateBack(backStack)
    }
}
