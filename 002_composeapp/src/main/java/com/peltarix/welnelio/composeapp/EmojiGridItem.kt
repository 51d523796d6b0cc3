/*
 * Draws one tappable emoji tile for a lazy grid cell. The instance is itself a composable (scope,
 * index) function, so it can be handed to a grid as item content. It looks up the emoji at that
 * index and draws it in a bordered 48dp rounded surface. On click it adds the emoji to the shared
 * recentEmojis list and then passes it to onEmojiSelected.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class EmojiGridItem(
    private val items: List<*>,
    private val onEmojiSelected: (String) -> Unit,
    private val recentEmojis: SnapshotStateList<String>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each element must be a String: another type throws ClassCastException, and an index
        // outside items throws IndexOutOfBoundsException.
        val emoji = items[index] as String
        Surface(
            shape = RoundedCornerShape(12.dp),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            color = MaterialTheme.colorScheme.surfaceVariant,
            border = BorderStroke(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant
            ),
            modifier = Modifier
                .size(48.dp)
                .clickable {
                    // This runs before the callback, so the recent list already holds the emoji
                    // when onEmojiSelected sees it; being a SnapshotStateList, the change
                    // recomposes its readers.
                    recentEmojis.addRecentEmoji(emoji)
                    onEmojiSelected(emoji)
                }
        ) {
            EmojiThumbnail(emoji = emoji)
        }
    }
}
