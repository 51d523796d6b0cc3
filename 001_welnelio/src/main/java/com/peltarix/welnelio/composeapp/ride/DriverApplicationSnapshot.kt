/*
 * Holds one driver application as an immutable value, with each info and document section
 * defaulting to a fresh default-constructed instance.
 */
package com.peltarix.welnelio.composeapp.ride

/**
 * Status starts at Pending and submittedAt at 0L, while approvedAt, reviewedBy and reviewNotes
 * stay null until given.
 */
data class DriverApplicationSnapshot(
    val applicationId: String,
    val uid: String,
    val personalInfo: DriverPersonalInfo = DriverPersonalInfo(),
    val licenseInfo: DriverLicenseInfo = DriverLicenseInfo(),
    val vehicleInfo: DriverVehicleInfo = DriverVehicleInfo(),
    val paymentInfo: DriverPaymentInfo = DriverPaymentInfo(),
    val documents: DriverDocuments = DriverDocuments(),
    val status: DriverStatus = DriverStatus.Pending,
    val submittedAt: Long = 0L,
    val approvedAt: Long? = null,
    val reviewedBy: String? = null,
    val reviewNotes: String? = null
)
