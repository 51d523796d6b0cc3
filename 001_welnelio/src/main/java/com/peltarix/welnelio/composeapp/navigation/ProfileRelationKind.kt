package com.peltarix.welnelio.composeapp.navigation

/**
 * Kind of profile relation.
 */
enum class ProfileRelationKind {
    Friends,
    MutualFriends,
    Followers
}
