/*
 * Keeps a shared vertical collapse offset between 0 and the maximum by taking part of each
 * user-driven scroll delta before the scrolling child gets it. It reads and writes the
 * MutableFloatState it is given, so whoever owns that state sees each change.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

import kotlin.math.min

/**
 * Collapses the top chrome on upward user scrolls and expands it again on downward ones,
 * consuming the scroll delta it uses before the list sees it.
 */
internal class ChromeScrollConnection(
    private val maxChromeCollapsePx: Float,
    private val chromeCollapsePx: MutableFloatState,
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Non-user sources such as flings, and a maximum of zero or less, pass the whole delta
        // through untouched.
        if (source != NestedScrollSource.UserInput || maxChromeCollapsePx <= 0f) return Offset.Zero
        return when {
            available.y < 0f && chromeCollapsePx.floatValue < maxChromeCollapsePx -> {
                val remaining = maxChromeCollapsePx - chromeCollapsePx.floatValue
                // Example: max 100, current 70, available.y -50 gives remaining 30 and consumed
                // 30, so the chrome reaches 100 and the list still gets -20.
                val consumed = min(-available.y, remaining)
                if (consumed > 0f) {
                    chromeCollapsePx.floatValue = (chromeCollapsePx.floatValue + consumed).coerceAtMost(maxChromeCollapsePx)
                    Offset(0f, -consumed)
                } else Offset.Zero
            }

            // Downward scrolls reopen the chrome before the list moves.
            available.y > 0f && chromeCollapsePx.floatValue > 0f -> {
                // Example: current 40, available.y 25 gives consumed 25, so 15 stays collapsed.
                val consumed = min(available.y, chromeCollapsePx.floatValue)
                if (consumed > 0f) {
                    chromeCollapsePx.floatValue = (chromeCollapsePx.floatValue - consumed).coerceAtLeast(0f)
                    Offset(0f, consumed)
                } else Offset.Zero
            }

            else -> Offset.Zero
        }
    }
}
