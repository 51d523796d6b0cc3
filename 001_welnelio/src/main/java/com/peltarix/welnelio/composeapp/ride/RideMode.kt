package com.peltarix.welnelio.composeapp.ride

enum class RideMode(val wireValue: String) {
    Rider("rider"),
    Driver("driver");

    companion object {
        // Unknown or missing values fall back to Rider.
        fun fromWireValue(raw: String?): RideMode {
            // Trimming and lowercasing lets " Driver " match too; null becomes empty.
            val normalized = raw.orEmpty().trim().lowercase()
            return entries.firstOrNull { it.wireValue == normalized } ?: Rider
        }
    }
}
