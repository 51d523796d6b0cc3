/*
 * Shows a modal dialog with one row of six emoji reactions, styled for a dark or light theme, and
 * reports the tapped emoji through onSelect. A back press or a tap outside calls onDismiss.
 * Choosing an emoji does not close the dialog by itself, so the caller must stop showing it.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun ReactionPickerDialog(
    isDarkTheme: Boolean,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    // remember keeps the same list across recompositions, and its order is the left-to-right order
    // on screen.
    val reactions = remember { listOf("👍", "❤️", "😂", "😮", "😢", "😠") }
    // In dark theme the fixed color has alpha 0xF2 (242/255, about 95% opaque), so a little of the
    // content behind shows through.
    val background = if (isDarkTheme) Color(0xF20F1F35) else LightCard
    val outline = if (isDarkTheme) Color.White.copy(alpha = 0.08f) else LightText.copy(alpha = 0.10f)
    // Color.Unspecified makes Text use its inherited content color instead of a fixed one.
    val emojiColor = if (isDarkTheme) Color.Unspecified else LightText

    // Turning off the platform default width lets the Surface wrap its content, and the Surface's
    // outer padding keeps it off the screen edges.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 22.dp),
            shape = RoundedCornerShape(24.dp),
            color = background,
            shadowElevation = 6.dp,
            border = BorderStroke(1.dp, outline)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Six 38dp cells with no spacing make the row 228dp wide, plus 16dp of horizontal
                // column padding.
                Row(horizontalArrangement = Arrangement.spacedBy(0.dp)) {
                    reactions.forEach { emoji ->
                        Box(
                            modifier = Modifier.size(38.dp).clickable { onSelect(emoji) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = emoji,
                                color = emojiColor,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }
    }
}
