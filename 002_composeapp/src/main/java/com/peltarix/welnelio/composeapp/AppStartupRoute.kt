/*
 * Records the requested launch route as pending, then resolves the real start route only when
 * splash and startup are both ready and the current route is still Splash.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.navigation.AppRoute

internal fun resolveStartupRouteIfReady(
    launchRoute: AppRoute,
    pendingLaunchRouteState: MutableState<AppRoute?>,
    splashReadyState: MutableState<Boolean>,
    startupReadyState: MutableState<Boolean>,
    routeState: State<AppRoute>,
    sessionState: MutableState<AuthSession?>,
    profileLoadedState: MutableState<Boolean>,
    backStackState: MutableState<List<AppRoute>>,
) {
    // Stored before the readiness check, so the route is kept in pendingLaunchRouteState even when
    // that check fails.
    pendingLaunchRouteState.value = launchRoute
    if (
        splashReadyState.value &&
        startupReadyState.value &&
        routeState.value == AppRoute.Splash
    ) {
        resolveStartupRoute(
            sessionState,
            profileLoadedState,
            pendingLaunchRouteState,
            backStackState,
        )
    }
}
