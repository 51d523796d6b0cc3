/*
 * Delegates to runDemoDriverAutomation, passing the repository, ride and demo driver id unchanged.
 */
package com.peltarix.welnelio.composeapp.ride

internal suspend fun runDemoDriverJob(
    repository: RideRepository,
    ride: RideTrip,
    demoDriverId: String
) {
    runDemoDriverAutomation(repository, ride, demoDriverId)
}
