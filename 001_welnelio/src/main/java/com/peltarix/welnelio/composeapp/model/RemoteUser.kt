/*
 * Holds one user's profile as an immutable record. Only userKey must be given; every other field
 * defaults to an empty string, false, 0L, null or an empty list.
 */
package com.peltarix.welnelio.composeapp.model

/**
 * Equality and hashCode cover all fields, including customLinks element by element, so changing
 * one field with copy gives a value that is no longer equal to the original.
 */
data class RemoteUser(
    val userKey: String,
    val email: String = "",
    val username: String = "",
    val fullName: String = "",
    val profileImage: String? = null,
    val coverPhotoUrl: String? = null,
    val bio: String = "",
    val country: String = "",
    val city: String = "",
    val profession: String = "",
    val workplace: String = "",
    val experience: String = "",
    val portfolioLink: String = "",
    val websiteLink: String = "",
    val profileLink: String = "",
    val customLinks: List<RemoteLink> = emptyList(),
    val interests: String = "",
    val study: String = "",
    val phone: String = "",
    val countryCode: String = "",
    val phonePublic: Boolean = false,
    val emailPublic: Boolean = false,
    val gender: String = "",
    val dateOfBirth: String = "",
    val accountType: String = "",
    val status: String = "",
    val verifiedBatch: String? = null,
    val verifiedUntil: Long = 0L,
)
