/*
 * Immutable name-and-URL pair; both properties have defaults, so it can be built with no
 * arguments.
 */
package com.peltarix.welnelio.composeapp.model

data class RemoteLink(
    val name: String = "",
    val url: String = ""
)
