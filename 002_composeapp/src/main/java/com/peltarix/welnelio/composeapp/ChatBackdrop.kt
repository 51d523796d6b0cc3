/*
 * Forces dark styling for Space and Futuristic backdrops; otherwise follows the app theme.
 */
package com.peltarix.welnelio.composeapp

internal fun resolveChatBackdropDarkTheme(
    style: ChatBackdropStyle,
    appDarkTheme: Boolean
): Boolean {
    return appDarkTheme ||
        style == ChatBackdropStyle.Space ||
        style == ChatBackdropStyle.Futuristic
}
