package com.peltarix.welnelio.composeapp

/**
 * Returns immediately on desktop, so callers get no edit screen and no error.
 */
fun launchNativeEditProfile() {
    // No-op on desktop.
}
