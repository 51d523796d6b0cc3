/*
 * Wraps navigateBack on the given back stack as a no-argument UI callback.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState

import com.peltarix.welnelio.composeapp.navigation.AppRoute

internal fun navigateBackHandler(
  backStack: MutableState<List<AppRoute>>,
): () -> Unit = { navigateBack(backStack) }
