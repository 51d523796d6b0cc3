package com.peltarix.welnelio.composeapp.ride

/**
 * Driver-track state of a user. [wireValue] is the stored form, [label] the display text.
 * Unknown or missing wire values map to [None].
 */
enum class DriverStatus(val wireValue: String, val label: String) {
    None("none", "Not a driver"),
    Pending("pending", "Pending review"),
    Approved("approved", "Approved"),
    Rejected("rejected", "Rejected"),
    Suspended("suspended", "Suspended"),
    ;

    val isApproved: Boolean
        get() = this == Approved

    companion object {
        fun fromWireValue(raw: String?): DriverStatus {
            // Trimming and lowercasing let " Approved " match "approved"; null or any unmatched
            // text yields None rather than an error.
            val normalized = raw?.trim()?.lowercase().orEmpty()
            return entries.firstOrNull { it.wireValue == normalized } ?: None
        }
    }
}
