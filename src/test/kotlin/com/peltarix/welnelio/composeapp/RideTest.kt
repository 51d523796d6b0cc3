/*
 * Walks a rider and a driver through whole trips against the server: Rider and Driver each bundle
 * the state holders their panel would own, and every step calls the same ride functions the
 * screens call with those holders. A rider request creates a ride record; a demo job or a driver
 * working through accept and state updates moves that record forward; the tests then reload it
 * through RideRepository, because the holders only change when a function writes to them. Order
 * matters: the driver must be approved and online before a non-demo request appears among pending
 * requests, and payment and rating follow completion.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.input.TextFieldValue
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.UserProfile
import com.peltarix.welnelio.composeapp.network.DriverBackend
import com.peltarix.welnelio.composeapp.network.backendUrl
import com.peltarix.welnelio.composeapp.network.makeChatId
import com.peltarix.welnelio.composeapp.ride.DriverAccessSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverApplicationDraft
import com.peltarix.welnelio.composeapp.ride.DriverAssetSelection
import com.peltarix.welnelio.composeapp.ride.DriverDashboardSnapshot
import com.peltarix.welnelio.composeapp.ride.DriverPersonalInfo
import com.peltarix.welnelio.composeapp.ride.DriverPortalDeclineRide
import com.peltarix.welnelio.composeapp.ride.DriverPortalUpdateTripState
import com.peltarix.welnelio.composeapp.ride.DriverStatus
import com.peltarix.welnelio.composeapp.ride.MockRidePaymentProcessor
import com.peltarix.welnelio.composeapp.ride.RideLatLng
import com.peltarix.welnelio.composeapp.ride.RideLocationController
import com.peltarix.welnelio.composeapp.ride.RideLocationState
import com.peltarix.welnelio.composeapp.ride.RideMode
import com.peltarix.welnelio.composeapp.ride.RidePlace
import com.peltarix.welnelio.composeapp.ride.RidePreviewBundle
import com.peltarix.welnelio.composeapp.ride.RideRepository
import com.peltarix.welnelio.composeapp.ride.RideTrip
import com.peltarix.welnelio.composeapp.ride.RideTripState
import com.peltarix.welnelio.composeapp.ride.acceptRideAndRefresh
import com.peltarix.welnelio.composeapp.ride.cancelRide
import com.peltarix.welnelio.composeapp.ride.collectRidePayment
import com.peltarix.welnelio.composeapp.ride.handleOnlineToggle
import com.peltarix.welnelio.composeapp.ride.refreshDashboard
import com.peltarix.welnelio.composeapp.ride.runDemoDriverJob
import com.peltarix.welnelio.composeapp.ride.runRideRequestJob
import com.peltarix.welnelio.composeapp.ride.sendRideSos
import com.peltarix.welnelio.composeapp.ride.submitRideRating
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Rider and driver jobs through the program's own ride functions, against the stand-in's ride functions. */
class RideTest : StandInTestBase() {
    /**
     * Every request in this class goes from the first of these places to the second.
     */
    private val gulshan = RidePlace("Gulshan Circle 1", latLng = RideLatLng(23.7806, 90.4163))
    private val airport = RidePlace("Airport", latLng = RideLatLng(23.8434, 90.4029))

    /**
     * Ride accounts are only signed up; unlike the social tests, no profile is saved.
     */
    private fun account(name: String): AuthSession = runBlocking { client.signUp("$name@ride.test", "secret1") }

    /** The rider panel's state holders. */
    private inner class Rider(val session: AuthSession) {
        /**
         * Bound to this rider's emailKey and idToken, so every repository call acts as that
         * account.
         */
        val repository = RideRepository(client, session.emailKey, session.idToken)
        val error = mutableStateOf<String?>(null)
        val info = mutableStateOf<String?>(null)
        val quote = mutableStateOf<RidePreviewBundle?>(null)
        val activeRide = mutableStateOf<RideTrip?>(null)
        val paidFor = mutableStateOf<String?>(null)
        val history = mutableStateOf<List<RideTrip>>(emptyList())
        /**
         * Starts on the card option; collectRidePayment reads this holder to choose how to pay.
         */
        val paymentId = mutableStateOf("card")

        /**
         * The demo flag is the only input that changes between calls; the driver id, the ride
         * option and the note are fixed, and the function writes its outcome into quote,
         * activeRide, error, info and history.
         */
        fun request(demo: Boolean) = runBlocking {
            runRideRequestJob(
                repository, "drv_demo_1", gulshan, airport, UserProfile(userId = session.emailKey, email = session.email), error, mutableStateOf(false),
                mutableStateOf(demo), mutableStateOf("standard"), quote, paymentId, mutableStateOf("Gate 2"), activeRide, paidFor, info, history,
            )
        }
    }

    @Test
    fun riderRequestsInDemoModeRidesPaysRatesAndCancelsAnother() {
        val rider = Rider(account("rita"))
        rider.request(demo = true)
        // The non-null assertion fails the test at once if the request left no active ride.
        val ride = rider.activeRide.value!!
        assertEquals(RideTripState.Requested, ride.state)
        assertTrue(rider.quote.value!!.route.fare!!.estimatedTotal > 0)
        // The demo job moves the server record through the trip, but the local holder still reads
        // Requested until it is reloaded on the next line.
        runBlocking { runDemoDriverJob(rider.repository, ride, "drv_demo_1") }
        rider.activeRide.value = runBlocking { rider.repository.loadRide(ride.rideId) }
        assertEquals(RideTripState.Completed, rider.activeRide.value!!.state)
        assertEquals("drv_demo_1", rider.activeRide.value!!.driver?.driverId)

        runBlocking { collectRidePayment(MockRidePaymentProcessor, rider.repository, mutableStateOf(false), rider.error, rider.paymentId, rider.activeRide, rider.paidFor, rider.history) }
        // The error text is the assertion message, so a failed payment shows its reason in the
        // test output.
        assertEquals(ride.rideId, rider.paidFor.value, rider.error.value)
        // With this payment path, the final fare must equal the estimate.
        assertEquals(rider.activeRide.value!!.estimatedFare, rider.activeRide.value!!.finalFare)
        runBlocking { submitRideRating(rider.repository, rider.activeRide, mutableStateOf(4), mutableStateOf("Smooth"), rider.history, rider.error) }
        assertEquals(4, rider.activeRide.value!!.riderRating)

        // Clears the quote so the second request does not start from the first ride's quote.
        rider.quote.value = null
        rider.request(demo = false)
        runBlocking { cancelRide(rider.repository, rider.activeRide, rider.info, rider.history, rider.error) }
        assertEquals(RideTripState.Cancelled, rider.activeRide.value!!.state)
        // History lists the newest ride first: the cancelled one, then the first ride, which the
        // rating left Rated.
        assertEquals(listOf(RideTripState.Cancelled, RideTripState.Rated), rider.history.value.map { it.state })
    }

    /** The driver portal's state holders. */
    private inner class Driver(val session: AuthSession) {
        /**
         * Both the backend and the repository act as the driver's account.
         */
        val backend = DriverBackend(client, session.emailKey, session.idToken)
        val repository = RideRepository(client, session.emailKey, session.idToken)
        val error = mutableStateOf<String?>(null)
        val info = mutableStateOf<String?>(null)
        val loading = mutableStateOf(false)
        val dashboard = mutableStateOf<DriverDashboardSnapshot?>(null)
        val access = mutableStateOf<DriverAccessSnapshot?>(null)
        val mode = mutableStateOf<RideMode?>(null)
        val online = mutableStateOf(false)
        /**
         * The base starts just beside the pickup place, and the base query names the same area.
         */
        val base = mutableStateOf<RideLatLng?>(RideLatLng(23.7810, 90.4160))
        val baseQuery = mutableStateOf(TextFieldValue("Gulshan"))
        val applying = mutableStateOf(false)
        /**
         * Never touches a device: the request and tracking calls do nothing, and only
         * setManualLocation changes the state the toggle reads.
         */
        val location = object : RideLocationController {
            private val current = mutableStateOf(RideLocationState())
            override val state: State<RideLocationState> = current
            override fun requestCurrentLocation() = Unit
            override fun startTracking() = Unit
            override fun stopTracking() = Unit
            override fun setManualLocation(location: RideLatLng, label: String?) { current.value = current.value.copy(location = location) }
        }

        /**
         * Reloads the dashboard and access snapshots into the holders; the later assertions read
         * pendingRequests and currentTrip from it.
         */
        fun refresh() = runBlocking { refreshDashboard(backend, session.emailKey, loading, error, dashboard, access, mode, online, base, baseQuery, applying) }
        /**
         * Passes the driver's emailKey for both id arguments and invokes the action at once, so
         * each call moves the ride one state forward.
         */
        fun step(ride: RideTrip, state: RideTripState) = runBlocking {
            DriverPortalUpdateTripState(error, repository, ride.rideId, state, session.emailKey, session.emailKey, info, backend, loading, dashboard, access, mode, online, base, baseQuery, applying)()
        }
    }

    @Test
    fun approvedDriverGoesOnlineAcceptsDrivesAndEarnsAndDeclinesAnother() {
        val driver = Driver(account("dev"))
        runBlocking {
            // Uploads three bytes, then downloads them through backendUrl to prove the stored link
            // resolves to the same content.
            val document = driver.backend.uploadAsset("documents", DriverAssetSelection("license.png", "image/png", byteArrayOf(7, 7, 7)))
            assertEquals(listOf<Byte>(7, 7, 7), URL(backendUrl(document.downloadUrl)).readBytes().toList())
            val access = driver.backend.submitApplication(DriverApplicationDraft(personalInfo = DriverPersonalInfo(fullName = "Dev Roy")).let {
                it.copy(documents = it.documents.copy(licenseFrontUrl = document.downloadUrl))
            })
            // A fresh application stays Pending until the operator endpoint approves it on the
            // next line.
            assertEquals(DriverStatus.Pending, access.driverStatus)
            com.peltarix.welnelio.composeapp.network.postJson("${server.baseUrl}/operator/approveDriver", """{"uid":"${driver.session.emailKey}"}""")
            // Switching mode is attempted only after approval; the next assertion expects Driver
            // mode and shows the error text if the switch failed.
            switchToDriverMode(driver.session.emailKey, driver.mode, driver.backend, driver.access)
        }
        assertEquals(RideMode.Driver, driver.mode.value, driver.error.value)
        runBlocking {
            handleOnlineToggle(true, driver.location, driver.base, driver.location.state, driver.error, driver.access, driver.repository, driver.session.emailKey,
                driver.session.emailKey, driver.baseQuery, driver.online, driver.info, driver.backend, driver.loading, driver.dashboard, driver.mode, driver.applying)
        }
        // Going online must succeed before a rider's non-demo request can be offered to this
        // driver.
        assertTrue(driver.online.value, driver.error.value)

        val rider = Rider(account("ria"))
        // Without demo mode nothing drives the ride, so it waits as a pending request for a
        // driver.
        rider.request(demo = false)
        driver.refresh()
        // single fails the test unless this driver is offered exactly one request.
        val offered = driver.dashboard.value!!.pendingRequests.single()
        runBlocking {
            acceptRideAndRefresh(offered, driver.repository, driver.session.emailKey, driver.session.emailKey, driver.error, driver.info, driver.backend, driver.loading,
                driver.dashboard, driver.access, driver.mode, driver.online, driver.base, driver.baseQuery, driver.applying)
        }
        assertEquals(offered.rideId, driver.dashboard.value!!.currentTrip?.rideId)
        rider.activeRide.value = runBlocking { rider.repository.loadRide(offered.rideId) }
        val opened = mutableListOf<String>()
        // The UriHandler only records what it is asked to open, so the SOS link can be read back
        // in the next line.
        runBlocking { sendRideSos(rider.session.emailKey, object : UriHandler { override fun openUri(uri: String) { opened += uri } }, rider.activeRide, client, rider.session.idToken) }
        // Fetches the recorded page and expects the ride's current state, accepted, in its text.
        assertTrue(URL(opened.single()).readText().contains("State: accepted"), "the status page is the backend's")
        // The chat id is built from both emailKeys, so this is the one chat between the rider and
        // the driver.
        val sos = runBlocking { client.loadMessages(makeChatId(rider.session.emailKey, driver.session.emailKey), rider.session.idToken) }.single()
        assertTrue(sos.isSystemMessage && sos.text.startsWith("SOS") && opened.single() in sos.text, "the SOS lands in the rider's and driver's chat")
        // Arriving, then InProgress, then Completed, in the order the trip runs.
        listOf(RideTripState.Arriving, RideTripState.InProgress, RideTripState.Completed).forEach { driver.step(offered, it) }
        assertEquals(RideTripState.Completed, runBlocking { rider.repository.loadRide(offered.rideId) }!!.state)
        // Earnings are compared as doubles within 0.001, and after one completed trip they must
        // equal that trip's fare.
        assertEquals(offered.estimatedFare, driver.access.value!!.profile!!.earnings.total, 0.001)

        handleOnlineToggle(driver, true)
        val declined = Rider(account("rex")).apply { request(demo = false) }.activeRide.value!!
        driver.refresh()
        // Selects by rideId so the check depends only on the new ride, whatever else is still
        // listed.
        val again = driver.dashboard.value!!.pendingRequests.single { it.rideId == declined.rideId }
        runBlocking {
            DriverPortalDeclineRide(driver.error, driver.backend, again, driver.info, driver.session.emailKey, driver.loading, driver.dashboard, driver.access,
                driver.mode, driver.online, driver.base, driver.baseQuery, driver.applying)()
        }
        // After the decline and the refresh it triggers, the ride must be gone from this driver's
        // pending requests.
        assertTrue(driver.dashboard.value!!.pendingRequests.none { it.rideId == declined.rideId }, "a declined ride is no longer offered")
    }

    /**
     * Same call as the first toggle in the test, wrapped so later steps can switch online or
     * offline in one line.
     */
    private fun handleOnlineToggle(driver: Driver, online: Boolean) = runBlocking {
        handleOnlineToggle(online, driver.location, driver.base, driver.location.state, driver.error, driver.access, driver.repository, driver.session.emailKey,
            driver.session.emailKey, driver.baseQuery, driver.online, driver.info, driver.backend, driver.loading, driver.dashboard, driver.mode, driver.applying)
    }
}
