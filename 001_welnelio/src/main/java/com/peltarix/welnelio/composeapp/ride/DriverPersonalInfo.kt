/*
 * Groups a driver's personal details as strings; each defaults to empty, so a no-argument instance
 * is a blank record.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverPersonalInfo(
    val fullName: String = "",
    val dateOfBirth: String = "",
    val gender: String = "",
    val nationality: String = "",
    val nationalIdNumber: String = "",
    val address: String = "",
    val city: String = "",
    val postalCode: String = "",
)
