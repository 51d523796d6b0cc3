/*
 * Paints a translucent black diagonal gradient behind a desktop panel.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

@Composable
fun profileInfoPanelBackground(modifier: Modifier = Modifier) {
    // The Box has no content, so its size comes only from the caller's modifier; alpha rises from
    // 0x14 to 0x22, top-left to bottom-right.
    Box(
        modifier = modifier.background(
            Brush.linearGradient(
                colors = listOf(
                    Color(0x14000000),
                    Color(0x22000000)
                )
            )
        )
    )
}
