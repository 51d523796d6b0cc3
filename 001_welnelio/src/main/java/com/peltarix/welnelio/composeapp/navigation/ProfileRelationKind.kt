package com.peltarix.welnelio.composeapp.navigation

/**
 * Kind of profile relation; internal, so visible only inside this module.
 */
internal enum class ProfileRelationKind {
    Friends,
    MutualFriends,
    Followers
}
