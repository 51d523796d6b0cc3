/*
 * Packages the signup flow as a function object that takes an email and a password. The object
 * holds a coroutine scope, the REST client and sixteen state holders. Each call hands all of them,
 * plus the two strings, to signup. This class does no work itself; any change to busy, error,
 * session, social, profile or back-stack state happens inside signup.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.MutableState
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor order mirrors signup's positional parameter order. Several holders share a type,
 * such as the three MutableState<Set<String>>, so swapping two of them would still compile.
 */
internal class SignupAction(
    private val scope: CoroutineScope,
    private val client: FirebaseRestClient,
    private val isBusy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val startupSessionRefreshedFor: MutableState<String?>,
    private val session: MutableState<AuthSession?>,
    private val groups: MutableState<List<RemoteGroup>>,
    private val friendThreads: MutableState<List<RemoteChatThread>>,
    private val groupThreads: MutableState<List<RemoteChatThread>>,
    private val allUsers: MutableState<List<RemoteUser>>,
    private val sentRequests: MutableState<Set<String>>,
    private val followingSet: MutableState<Set<String>>,
    private val followerCounts: MutableState<Map<String, Int>>,
    private val myFriends: MutableState<Set<String>>,
    private val currentProfile: MutableState<RemoteUser?>,
    private val cachedProfileSnapshot: MutableState<CachedProfileSnapshot?>,
    private val profileLoaded: MutableState<Boolean>,
    private val backStack: MutableState<List<AppRoute>>
) : (String, String) -> Unit {
    /**
     * Email comes first and password second. Both are String, so a caller that reverses them still
     * compiles.
     */
    override fun invoke(email: String, password: String) = signup(
        scope,
        client,
        isBusy,
        errorMessage,
        startupSessionRefreshedFor,
        session,
        groups,
        friendThreads,
        groupThreads,
        allUsers,
        sentRequests,
        followingSet,
        followerCounts,
        myFriends,
        currentProfile,
        cachedProfileSnapshot,
        profileLoaded,
        backStack,
        email,
        password
    )
}
