/*
 * Holds the app's accent, background, card and text colours as top-level Compose Color values,
 * shared by any code that imports them.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.ui.graphics.Color

/** The app's accent and surface colours, dark and light. */
val NeonCyan = Color(0xFF00E5FF)
val NeonPurple = Color(0xFFB388FF)
val DarkBg = Color(0xFF0B1220)
val DarkCard = Color(0xFF16213A)
val LightCard = Color(0xFFF4F6FB)
val LightText = Color(0xFF1B2333)
val SoftText = Color(0xFF8A94A8)
