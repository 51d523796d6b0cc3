/*
 * Groups hexagon and line lists; as a data class, equality compares both lists.
 */
package com.peltarix.welnelio.composeapp

internal data class FuturisticBackdropData(
    val hexagons: List<FuturisticHexagon>,
    val lines: List<FuturisticLine>,
) {
}
