/*
 * Lists every navigation destination as a closed set, so a `when` over AppRoute can be exhaustive;
 * screens without input are singletons, and screens needing input are data classes compared by
 * their fields.
 */
package com.peltarix.welnelio.composeapp.navigation

sealed interface AppRoute {
    data object Splash : AppRoute
    data object Login : AppRoute
    data object Signup : AppRoute
    data object Setup : AppRoute
    data object EditProfile : AppRoute
    data object Main : AppRoute
    data object FadaBot : AppRoute
    data object WaveFeed : AppRoute
    data object AlfadaWeb : AppRoute
    data object Requests : AppRoute
    data object AllNotifications : AppRoute
    data class ServicePortal(val kind: ServiceKind) : AppRoute
    data class Feature(val title: String, val description: String = "") : AppRoute
    data object FriendsGroups : AppRoute
    data object CreateGroup : AppRoute
    data object FindUsers : AppRoute
    /**
     * Equality covers both fields, so the same chatId with a different chatName is a distinct
     * route.
     */
    data class Chat(val chatId: String, val chatName: String) : AppRoute
    data class GroupChat(
        val groupId: String,
        val groupName: String,
        val verifiedBadge: String? = null
    ) : AppRoute
    data class GroupFeed(val groupId: String, val groupName: String) : AppRoute
    /**
     * Both fields are nullable and set independently; nothing here ties them together.
     */
    data class CreatePost(val groupId: String?, val groupName: String?) : AppRoute
    data class Profile(val userId: String) : AppRoute
    data class ProfileRelations(val userId: String, val relationKind: ProfileRelationKind) : AppRoute
}
