/*
 * A third no-argument callback that runs navigateBack on the given back stack.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.navigation.AppRoute

internal fun navigateBackHandlerThird(
  backStack: MutableState<List<AppRoute>>,
): () -> Unit = { navigateBack(backStack) }
