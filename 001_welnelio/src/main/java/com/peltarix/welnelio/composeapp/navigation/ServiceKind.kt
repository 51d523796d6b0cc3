package com.peltarix.welnelio.composeapp.navigation

/**
 * Service kinds used by navigation; internal, so usable only within this module.
 */
internal enum class ServiceKind {
    Meet,
    Mail,
    Video,
    Translate,
    Map,
    Pay,
    Ride,
    Meals,
    Courier,
    Ads,
    Jobs
}
