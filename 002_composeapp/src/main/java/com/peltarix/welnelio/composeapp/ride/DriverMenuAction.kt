package com.peltarix.welnelio.composeapp.ride

/**
 * Private at top level, so only this file can refer to it.
 */
private enum class DriverMenuAction {
    BecomeADriver,
    SwitchToDriver,
    SwitchToRider,
    ResubmitApplication,
    OpenSupport,
    Refresh
}
