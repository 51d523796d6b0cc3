/*
 * Leaves the splash screen once both the splash and startup flags are true, and lets
 * resolveStartupRoute pick the next route and update the back stack.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.navigation.AppRoute

internal fun checkStartupRoute(
  splashReady: MutableState<Boolean>,
  startupReady: MutableState<Boolean>,
  route: State<AppRoute>,
  session: MutableState<AuthSession?>,
  profileLoaded: MutableState<Boolean>,
  pendingLaunchRoute: MutableState<AppRoute?>,
  backStack: MutableState<List<AppRoute>>,
) {
  // This only runs while the route is still Splash, so calls made after leaving it do nothing.
  if (splashReady.value && startupReady.value && route.value == AppRoute.Splash) {
    resolveStartupRoute(session, profileLoaded, pendingLaunchRoute, backStack)
  }
}
