/*
 * Desktop version of the ride map, which hands the snapshot, modifier and external-map callback to
 * RideMapSurface unchanged.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun RideMapView(
    snapshot: RideMapSnapshot,
    modifier: Modifier,
    onOpenExternalMap: (String) -> Unit
) {
    RideMapSurface(snapshot = snapshot, modifier = modifier, onOpenExternalMap = onOpenExternalMap)
}
