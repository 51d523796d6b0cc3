package com.peltarix.welnelio.composeapp.ride

/**
 * The actions of the driver menu.
 */
internal enum class DriverMenuAction {
    BecomeADriver,
    SwitchToDriver,
    SwitchToRider,
    ResubmitApplication,
    OpenSupport,
    Refresh
}
