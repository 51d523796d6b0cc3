/*
 * Draws one GIF tile for a lazy grid cell. The instance is a composable (scope, index) function
 * that takes the URL at that index and shows it through GifThumbnail in a bordered, 120dp-tall
 * rounded surface. On click it hands the same URL to onGifSelected.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class GifPickerGridItem(
    private val items: List<*>,
    private val onGifSelected: (String) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Elements must be Strings, or the cast throws. Unlike the emoji tile, no recent list is
        // kept, so a click only reaches onGifSelected.
        val url = items[index] as String
        Surface(
            shape = RoundedCornerShape(16.dp),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            color = MaterialTheme.colorScheme.surfaceVariant,
            border = BorderStroke(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant
            ),
            modifier = Modifier
                .height(120.dp)
                .clickable { onGifSelected(url) }
        ) {
            GifThumbnail(url = url)
        }
    }
}
