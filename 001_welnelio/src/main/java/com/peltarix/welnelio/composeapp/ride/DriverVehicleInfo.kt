/*
 * Holds a driver's vehicle details as plain strings, with most text fields empty by default, the
 * type defaulting to Car and seating capacity to "4".
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverVehicleInfo(
    val vehicleType: DriverVehicleType = DriverVehicleType.Car,
    val brand: String = "",
    val model: String = "",
    val year: String = "",
    val color: String = "",
    val licensePlate: String = "",
    val registrationNumber: String = "",
    val seatingCapacity: String = "4",
    val registrationDocumentUrl: String = "",
    val insuranceDocumentUrl: String = "",
    val fitnessCertificateUrl: String = "",
)
