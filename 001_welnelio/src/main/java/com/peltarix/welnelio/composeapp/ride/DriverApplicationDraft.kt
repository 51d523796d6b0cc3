/*
 * Holds a driver application's five sections before submission, with no id, uid, status or
 * timestamp; each section defaults to an empty instance.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverApplicationDraft(
    val personalInfo: DriverPersonalInfo = DriverPersonalInfo(),
    val licenseInfo: DriverLicenseInfo = DriverLicenseInfo(),
    val vehicleInfo: DriverVehicleInfo = DriverVehicleInfo(),
    val paymentInfo: DriverPaymentInfo = DriverPaymentInfo(),
    val documents: DriverDocuments = DriverDocuments()
)
