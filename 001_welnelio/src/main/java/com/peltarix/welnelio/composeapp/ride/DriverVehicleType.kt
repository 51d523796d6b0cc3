/*
 * Maps each vehicle kind to the lowercase string stored or sent and a display label, and parses
 * stored strings back to the enum.
 */
package com.peltarix.welnelio.composeapp.ride

enum class DriverVehicleType(
    val wireValue: String,
    val label: String,
    val supportsFitnessCertificate: Boolean = false,
) {
    Car(wireValue = "car", label = "Car"),
    Bike(wireValue = "bike", label = "Bike"),
    Cng(wireValue = "cng", label = "CNG"),
    AutoRickshaw(wireValue = "auto_rickshaw", label = "Auto Rickshaw"),
    ElectricVehicle(
        wireValue = "electric_vehicle",
        label = "Electric Vehicle",
    );

    companion object {
        /**
         * Trims and lowercases the input first, so " BIKE " gives Bike; null, blank or
         * unrecognised text falls back to Car rather than failing.
         */
        fun fromWireValue(raw: String?): DriverVehicleType {
            val normalized = raw.orEmpty().trim().lowercase()
            return entries.firstOrNull { it.wireValue == normalized } ?: Car
        }
    }
}
