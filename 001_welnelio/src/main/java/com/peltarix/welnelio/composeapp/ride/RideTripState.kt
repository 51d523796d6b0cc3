/*
 * Lists the trip states, each paired with the lowercase string it is matched against when read
 * from raw input.
 */
package com.peltarix.welnelio.composeapp.ride

enum class RideTripState(val wireValue: String) {
    Requested("requested"),
    Accepted("accepted"),
    Arriving("arriving"),
    InProgress("in_progress"),
    Completed("completed"),
    Rated("rated"),
    Cancelled("cancelled"),
    Expired("expired");

    companion object {
        fun fromWireValue(raw: String?): RideTripState {
            val normalized = raw.orEmpty().trim().lowercase()
            // Null, blank or unknown input falls back to Requested, so " IN_PROGRESS" gives
            // InProgress but "done" gives Requested.
            return entries.firstOrNull { it.wireValue == normalized } ?: Requested
        }
    }
}
