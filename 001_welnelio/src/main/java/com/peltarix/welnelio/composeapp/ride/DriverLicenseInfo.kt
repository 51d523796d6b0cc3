/*
 * Holds license details; dates stay plain strings and every field defaults empty.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverLicenseInfo(
    val licenseNumber: String = "",
    val issueDate: String = "",
    val expiryDate: String = "",
    val frontImageUrl: String = "",
    val backImageUrl: String = ""
)
