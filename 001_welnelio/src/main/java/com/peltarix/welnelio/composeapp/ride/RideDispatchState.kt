/*
 * Gives the ride dispatch status a typed form that is parsed from its stored string.
 */
package com.peltarix.welnelio.composeapp.ride

enum class RideDispatchState(val wireValue: String) {
    Searching("searching"),
    Matched("matched"),
    NoDriverFound("no_driver_found"),
    TimedOut("timed_out"),
    Cancelled("cancelled");

    companion object {
        /**
         * Case and surrounding whitespace are ignored, and null or unknown text becomes Searching
         * rather than an error.
         */
        fun fromWireValue(raw: String?): RideDispatchState {
            val normalized = raw.orEmpty().trim().lowercase()
            return entries.firstOrNull { it.wireValue == normalized } ?: Searching
        }
    }
}
