/*
 * Drives the app's own signup, login, profile-save, startup, password-reset, Google sign-in and
 * drawer handlers end to end on AppHolders, then checks the back stack, session, profile and
 * caches they leave behind. Each private wrapper builds one handler from the holder's state values
 * and runs it to completion, so a test reads like a sequence of user actions. Session data
 * outlives a holder through SessionStore, which is how the first test simulates a second launch.
 * Accounts and posts are written to the server reached by `client`, and later checks read them
 * back through that client.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.navigation.ServiceKind
import com.peltarix.welnelio.composeapp.storage.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Start and account jobs through the program's own handlers, against the in-process stand-in. */
class StartAndAccountTest : StandInTestBase() {
    /**
     * Inside runBlocking, `this` is the runBlocking CoroutineScope, not the AppHolders, and it is
     * passed to the handler as its scope. runBlocking waits for every coroutine launched in that
     * scope before it returns, so the assertions see the handler's finished work.
     */
    private fun AppHolders.signup(email: String, password: String) = runBlocking {
        SignupAction(
            this, client, isBusy, errorMessage, startupSessionRefreshedFor, session, groups, friendThreads, groupThreads,
            allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot, profileLoaded, backStack,
        )(email, password)
    }

    private fun AppHolders.login(email: String, password: String) = runBlocking {
        loginHandler(
            this, client, isBusy, errorMessage, startupSessionRefreshedFor, session, groups, friendThreads, groupThreads,
            allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot, profileLoaded, backStack,
        )(email, password)
    }

    private fun AppHolders.saveProfile(profile: RemoteUser) = runBlocking {
        SaveSetupAction(
            this, session, client, isBusy, errorMessage, currentProfile, cachedProfileSnapshot, friendThreads, groups, groupThreads,
            allUsers, sentRequests, followingSet, followerCounts, myFriends, backStack,
        )(profile)
    }

    /**
     * Replays app start in a fixed order: cached account data, then splashReady, then the session
     * restore, then the route check. checkStartupRoute is given splashReady and startupReady, so
     * it runs last, after the restore has had its chance to change them.
     */
    private fun AppHolders.startUp() = runBlocking {
        loadCachedAccountData(session, cachedProfileSnapshot, currentProfile, allUsers, groups, friendThreads, groupThreads, sentRequests, followingSet, followerCounts, myFriends)
        splashReady.value = true
        restoreSessionForStartup(this, session, profileLoaded, startupReady, startupSessionRefreshedFor, client, errorMessage, currentProfile, cachedProfileSnapshot, friendThreads, splashReady, pendingLaunchRoute, backStack)
        checkStartupRoute(splashReady, startupReady, derivedRoute(), session, profileLoaded, pendingLaunchRoute, backStack)
    }

    /**
     * Wraps the route as it stands at this moment in a new state value, which later navigation
     * does not update.
     */
    private fun AppHolders.derivedRoute() = androidx.compose.runtime.mutableStateOf(route)

    private fun AppHolders.drawer(destination: DrawerDestination) = runBlocking {
        drawerDestinationHandler(
            session, this, client, sentRequests, followingSet, myFriends, allUsers, followerCounts, isBusy, errorMessage, backStack,
            currentProfile, cachedProfileSnapshot, groups, friendThreads, groupThreads, activeMessages, profileLoaded, startupSessionRefreshedFor,
        )(destination)
    }

    @Test
    fun signupThenSetupOpensMainAndTheNextStartRestoresTheSession() {
        val first = AppHolders()
        // With no saved session, startup leaves Login as the only entry on the stack.
        first.startUp()
        assertEquals(listOf<AppRoute>(AppRoute.Login), first.backStack.value)
        first.signup("new.user@mail.test", "secret1")
        assertEquals(AppRoute.Setup, first.route)
        first.saveProfile(RemoteUser(userKey = "", username = "newbie", fullName = "New User", city = "Lima"))
        assertEquals(listOf<AppRoute>(AppRoute.Main), first.backStack.value)
        assertEquals("newbie", runBlocking { client.loadUser("new,user@mail,test", null) }?.username)

        // The second holder begins with the session that the first one left in SessionStore, as a
        // fresh launch would, so startup goes straight to Main.
        val second = AppHolders().apply { session.value = SessionStore.loadAuthSession() }
        second.startUp()
        assertEquals(listOf<AppRoute>(AppRoute.Main), second.backStack.value)
        assertEquals("New User", second.currentProfile.value?.fullName)
        assertNotEquals(first.session.value?.idToken, second.session.value?.idToken, "the token is refreshed at start")
    }

    @Test
    fun loginShowsTheStandInErrorAndSignsInWithTheRightPassword() {
        // Another holder creates the account, so this holder has no session and only its own
        // logins can fill one in.
        AppHolders().signup("kim@mail.test", "secret1")
        val app = AppHolders().apply { backStack.value = listOf(AppRoute.Login) }
        app.login("kim@mail.test", "wrong")
        // The service's error code reaches errorMessage unchanged.
        assertEquals("INVALID_PASSWORD", app.errorMessage.value)
        app.login("", "")
        assertEquals("INVALID_EMAIL", app.errorMessage.value)
        app.login("kim@mail.test", "secret1")
        assertNull(app.errorMessage.value)
        assertEquals(AppRoute.Setup, app.route, "no profile yet")
    }

    @Test
    fun passwordResetSendsTheMailOrShowsWhyNot() = runBlocking {
        AppHolders().signup("pia@mail.test", "secret1")
        val app = AppHolders()
        // Success and failure are both reported through errorMessage. The mail itself is checked
        // in the server's record of reset mails.
        PasswordResetAction(client, "pia@mail.test", app.isBusy, app.errorMessage).perform()
        assertEquals("Password reset email sent", app.errorMessage.value)
        assertEquals("pia@mail.test", server.identity.sentResetMails.last())
        PasswordResetAction(client, "nobody@mail.test", app.isBusy, app.errorMessage).perform()
        assertEquals("EMAIL_NOT_FOUND", app.errorMessage.value)
        // isBusy must drop back to false after a failed request as well as after a successful one.
        assertTrue(!app.isBusy.value)
    }

    @Test
    fun editProfileSavesAndGoesBack() {
        val app = AppHolders()
        app.signup("lou@mail.test", "secret1")
        app.saveProfile(RemoteUser(userKey = "", username = "lou"))
        // This post is written directly through the client, so the check below can show whether a
        // profile save overwrites the user's posts.
        runBlocking { client.createPost("lou@mail,test", null, com.peltarix.welnelio.composeapp.model.RemotePost(postId = "lp1", userId = "lou@mail,test", timestamp = 1)) }
        // With EditProfile above Main, saving returns to the screen below it.
        app.backStack.value = listOf(AppRoute.Main, AppRoute.EditProfile)
        app.saveProfile(app.currentProfile.value!!.copy(bio = "Hello", city = "Kyiv"))
        assertEquals(listOf<AppRoute>(AppRoute.Main), app.backStack.value)
        assertEquals("Kyiv", runBlocking { client.loadUser("lou@mail,test", null) }?.city)
        assertEquals(listOf("lp1"), runBlocking { client.loadUserPosts("lou@mail,test", null) }.map { it.postId }, "saving the profile keeps the posts")
        assertEquals("Hello", app.cachedProfileSnapshot.value?.profile?.bio)
    }

    @Test
    fun googleSignInTakesTheTokenTheSignInPageObtains() {
        val page = buildGoogleAuthHtml("gail@mail.test", "/callback/key")
        // The page's script fetches a URL ending in /google/token. The regex takes that URL out of
        // the fetch call, so the test can post to it the same way the page's script would.
        val tokenUrl = Regex("fetch\\(\"([^\"]+/google/token)\"").find(page)!!.groupValues[1]
        assertTrue("/callback/key" in page && tokenUrl.startsWith(server.baseUrl))
        // Posting an email to that URL returns an id_token for that email.
        val token = org.json.JSONObject(
            com.peltarix.welnelio.composeapp.network.postJson(tokenUrl, "{\"email\":\"gail@mail.test\"}")
        ).getString("id_token")
        val app = AppHolders()
        runBlocking {
            // signInWithGoogle takes the runBlocking scope as its coroutine scope, passed after
            // profileLoaded.
            signInWithGoogle(
                client, token, app.isBusy, app.errorMessage, app.startupSessionRefreshedFor, app.session, app.groups, app.friendThreads,
                app.groupThreads, app.allUsers, app.sentRequests, app.followingSet, app.followerCounts, app.myFriends, app.currentProfile,
                app.cachedProfileSnapshot, app.profileLoaded, this, app.backStack,
            )
        }
        assertEquals("gail@mail.test", app.session.value?.email)
        assertEquals(AppRoute.Setup, app.route)
        runBlocking { signInWithGoogle(client, token, app.isBusy, app.errorMessage, app.startupSessionRefreshedFor, app.session, app.groups, app.friendThreads, app.groupThreads, app.allUsers, app.sentRequests, app.followingSet, app.followerCounts, app.myFriends, app.currentProfile, app.cachedProfileSnapshot, app.profileLoaded, this, app.backStack) }
        assertTrue(app.errorMessage.value!!.startsWith("INVALID_IDP_RESPONSE"), "a token is good for one sign-in")
    }

    @Test
    fun drawerOpensEveryRouteAndLogoutClearsEverything() {
        val app = AppHolders()
        app.signup("max@mail.test", "secret1")
        app.saveProfile(RemoteUser(userKey = "", username = "max"))
        // Mail opens as a service portal route, while Settings opens as a Feature route named
        // after it.
        app.drawer(DrawerDestination.Alfadamail)
        assertEquals(AppRoute.ServicePortal(ServiceKind.Mail), app.route)
        app.drawer(DrawerDestination.Settings)
        assertEquals(AppRoute.Feature("Settings"), app.route)
        app.drawer(DrawerDestination.Profile)
        // The profile route carries the signed-in user's email key, "max@mail,test".
        assertEquals(AppRoute.Profile("max@mail,test"), app.route)
        // Going back from Profile shows Settings, which proves each drawer choice above was pushed
        // onto the stack.
        navigateBack(app.backStack)
        assertEquals(AppRoute.Feature("Settings"), app.route)
        app.drawer(DrawerDestination.Chats)
        // Chats does not push a route; it resets the stack to Main alone.
        assertEquals(listOf<AppRoute>(AppRoute.Main), app.backStack.value)
        app.drawer(DrawerDestination.Logout)
        // Logout resets the stack to Login and clears the session both in memory and in
        // SessionStore, along with the cached users and profile.
        assertEquals(listOf<AppRoute>(AppRoute.Login), app.backStack.value)
        assertNull(app.session.value)
        assertNull(SessionStore.loadAuthSession())
        assertTrue(app.allUsers.value.isEmpty() && app.currentProfile.value == null)
    }
}
