/*
 * Describes a group by its id, name, photo, description, type and member count.
 */
package com.peltarix.welnelio.composeapp.model

data class RemoteGroup(
    val groupId: String,
    val name: String = "",
    val photoUrl: String? = null,
    val description: String = "",
    val type: String = "chat",
    val memberCount: Int = 0
)
