package com.peltarix.welnelio.composeapp.navigation

/**
 * Service kinds used by navigation.
 */
enum class ServiceKind {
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
