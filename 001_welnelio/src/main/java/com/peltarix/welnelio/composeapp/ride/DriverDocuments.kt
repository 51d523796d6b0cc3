/*
 * Holds six driver document URLs as strings, each empty unless set.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverDocuments(
    val profilePhotoUrl: String = "",
    val licenseFrontUrl: String = "",
    val licenseBackUrl: String = "",
    val vehicleRegistrationUrl: String = "",
    val insuranceUrl: String = "",
    val fitnessCertificateUrl: String = ""
)
