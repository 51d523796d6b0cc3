/*
 * Describes a submitted driver application: the same five sections as the draft, plus ids, a
 * status that defaults to Pending and a submittedAt that defaults to 0.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverApplication(
    val applicationId: String = "",
    val uid: String = "",
    val personalInfo: DriverPersonalInfo = DriverPersonalInfo(),
    val licenseInfo: DriverLicenseInfo = DriverLicenseInfo(),
    val vehicleInfo: DriverVehicleInfo = DriverVehicleInfo(),
    val paymentInfo: DriverPaymentInfo = DriverPaymentInfo(),
    val documents: DriverDocuments = DriverDocuments(),
    val status: DriverStatus = DriverStatus.Pending,
    val submittedAt: Long = 0L
)
