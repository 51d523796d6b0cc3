/*
 * Lists the nine chat backdrop choices, each with a display label identical to its name.
 */
package com.peltarix.welnelio.composeapp

internal enum class ChatBackdropStyle(val label: String) {
    Animated("Animated"),
    Space("Space"),
    Ice("Ice"),
    Islamic("Islamic"),
    Hills("Hills"),
    Ocean("Ocean"),
    Forest("Forest"),
    Futuristic("Futuristic"),
    Abstract("Abstract")
}
