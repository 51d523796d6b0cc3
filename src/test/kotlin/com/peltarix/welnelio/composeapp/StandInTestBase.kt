/*
 * Gives every test class one in-process StandInServer, points the backend system property at it
 * before any test runs, and stops it and clears the property afterwards. PER_CLASS makes one
 * instance per class, so the server and client fields are built once and shared by all tests in
 * it, and the lifecycle methods need not be static. backendDown swaps the property to an unused
 * port for the length of one block, and AppHolders rebuilds the state holders that AppRoot owns,
 * with their start values, so tests can feed them to the app's own refresh and cache functions.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.stubs.StandInServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance

/**
 * The stand-in backend in-process, the backend setting pointed at it, and AppRoot's state holders
 * (user.home is a temporary folder, set by the build for every test run).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class StandInTestBase {
    /**
     * Started as the field is built, which is before the BeforeAll method runs, so baseUrl is
     * already known when the property is set.
     */
    val server = StandInServer().start()
    /**
     * One client shared by every test in the class; each test selects the account by the emailKey
     * and idToken it passes.
     */
    val client = FirebaseRestClient()

    @BeforeAll
    fun pointAtStandIn() {
        System.setProperty("welnelio.backend", server.baseUrl)
    }

    /** Runs block with the backend setting on a closed port, as when the network is down. */
    fun <T> backendDown(block: () -> T): T {
        // Port 0 lets the system pick a free port; use closes the socket right away, so nothing is
        // expected to listen there and calls fail to connect.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("welnelio.backend", "http://127.0.0.1:$closedPort")
        try {
            return block()
        } finally {
            System.setProperty("welnelio.backend", server.baseUrl)
        }
    }

    @AfterAll
    fun stopStandIn() {
        // Clearing the property keeps this class's address from leaking into classes that run
        // later in the same JVM.
        System.clearProperty("welnelio.backend")
        server.stop()
    }

    /** The holders AppRoot owns, with their start values. */
    class AppHolders {
        val session: MutableState<AuthSession?> = mutableStateOf(null)
        val startupSessionRefreshedFor: MutableState<String?> = mutableStateOf(null)
        val profileLoaded = mutableStateOf(false)
        val splashReady = mutableStateOf(false)
        val startupReady = mutableStateOf(false)
        val isBusy = mutableStateOf(false)
        val pendingLaunchRoute: MutableState<AppRoute?> = mutableStateOf(null)
        val errorMessage: MutableState<String?> = mutableStateOf(null)
        /**
         * The app starts on the splash route, so the stack is never empty at start.
         */
        val backStack: MutableState<List<AppRoute>> = mutableStateOf(listOf(AppRoute.Splash))
        val currentProfile: MutableState<RemoteUser?> = mutableStateOf(null)
        val cachedProfileSnapshot: MutableState<CachedProfileSnapshot?> = mutableStateOf(null)
        val groups: MutableState<List<RemoteGroup>> = mutableStateOf(emptyList())
        val friendThreads: MutableState<List<RemoteChatThread>> = mutableStateOf(emptyList())
        val groupThreads: MutableState<List<RemoteChatThread>> = mutableStateOf(emptyList())
        val allUsers: MutableState<List<RemoteUser>> = mutableStateOf(emptyList())
        val sentRequests: MutableState<Set<String>> = mutableStateOf(emptySet())
        val followingSet: MutableState<Set<String>> = mutableStateOf(emptySet())
        val myFriends: MutableState<Set<String>> = mutableStateOf(emptySet())
        val followerCounts: MutableState<Map<String, Int>> = mutableStateOf(emptyMap())
        val activeMessages: MutableState<List<RemoteMessage>> = mutableStateOf(emptyList())
        /**
         * Reads the top of the stack; last() throws if the back stack has been emptied.
         */
        val route get() = backStack.value.last()
    }
}
