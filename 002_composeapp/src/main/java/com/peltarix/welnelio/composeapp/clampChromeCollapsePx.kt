/*
 * Clamps the chrome collapse state into 0..maxChromeCollapsePx and writes the result back into it.
 */
package com.peltarix.welnelio.composeapp

internal suspend fun clampChromeCollapsePx(
    maxChromeCollapsePx: Float,
    chromeCollapsePx: androidx.compose.runtime.MutableFloatState
) {
    chromeCollapsePx.floatValue =
        chromeCollapsePx.floatValue.coerceIn(0f, maxChromeCollapsePx)
}
