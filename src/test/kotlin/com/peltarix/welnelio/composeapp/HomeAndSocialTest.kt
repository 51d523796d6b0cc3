/*
 * Runs the social features end to end against the in-process server that StandInTestBase starts:
 * each test signs up its own accounts, acts through the same action classes and functions the app
 * calls, then either rebuilds the shell lists into a fresh AppHolders or reads the server back
 * through client. The server lives for the whole class, so records made by one test stay present
 * for the others, and every test therefore uses freshly named accounts. Helpers run suspend calls
 * with runBlocking, so each step finishes before the next assertion reads state.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UserProfile
import com.peltarix.welnelio.composeapp.network.buildFriendRequestJson
import com.peltarix.welnelio.composeapp.network.putJson
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Home and social jobs through the program's own actions and shell refresh, against the in-process stand-in. */
class HomeAndSocialTest : StandInTestBase() {
    private fun account(name: String): AuthSession = runBlocking {
        client.signUp("$name@social.test", "secret1").also {
            client.saveProfile(it.emailKey, it.idToken, RemoteUser(it.emailKey, email = it.email, username = name, fullName = name.uppercase()))
        }
    }

    /**
     * Sets the session holder before refreshing, so the session passed to refreshShellDataNow is
     * the account being viewed; every other list is filled in place on this AppHolders.
     */
    private fun AppHolders.refreshShell(of: AuthSession) = runBlocking {
        session.value = of
        refreshShellDataNow(session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, client, currentProfile, cachedProfileSnapshot)
    }

    /** While it runs, the backend setting points at a port where nothing answers, so every call fails. */
    private fun <T> offline(block: () -> T): T {
        // The finally block puts the server address back even when block throws, so later calls in
        // the same test reach the server again.
        System.setProperty("welnelio.backend", "http://127.0.0.1:9")
        return try { block() } finally { System.setProperty("welnelio.backend", server.baseUrl) }
    }

    /**
     * The sender's optimistic set comes from a throwaway AppHolders because only the server record
     * matters here; single fails the test unless exactly one request from a reaches b.
     */
    private fun befriend(a: AuthSession, b: AuthSession) = runBlocking {
        SendFriendRequestAction(client, a, b.emailKey, RemoteUser(a.emailKey, username = a.email), AppHolders().sentRequests).perform()
        acceptRequest(client, b.emailKey, client.loadFriendRequests(b.emailKey, b.idToken).single { it.from == a.emailKey }, b.idToken) {}
    }

    @Test
    fun acceptedRequestAndNewGroupShowInBothChatLists() {
        // Only a creates the group, so b's group threads must stay empty while both friend lists
        // gain one thread each.
        val a = account("ava")
        val b = account("ben")
        befriend(a, b)
        runBlocking { client.createGroup(a.emailKey, a.idToken, "Hikers", "Trails") }
        val appA = AppHolders().apply { refreshShell(a) }
        val appB = AppHolders().apply { refreshShell(b) }
        assertEquals(listOf("BEN"), appA.friendThreads.value.map { it.peerName })
        assertEquals(listOf("AVA"), appB.friendThreads.value.map { it.peerName })
        assertEquals("Friend request accepted", appA.friendThreads.value.single().lastMessage)
        assertEquals(listOf("Hikers"), appA.groupThreads.value.map { it.peerName })
        assertTrue(appB.groupThreads.value.isEmpty())
        assertEquals(setOf(b.emailKey), appA.myFriends.value)
        // A fresh AppHolders seeded only from a's cache key must already show the group, which
        // shows that refreshShell wrote the cache.
        assertEquals(listOf("Hikers"), AppHolders().apply { seedShellDataFromCache(a.accountCacheKey(), groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends) }
            .groupThreads.value.map { it.peerName }, "the shell lists are kept for the next start")
    }

    @Test
    fun friendWithAFreshStorySortsFirst() {
        val me = account("ida")
        val (storyteller, chatty) = account("jay") to account("kim")
        befriend(storyteller, me)
        befriend(chatty, me)
        // Worked ages: the first story is 60,000 ms (one minute) old; the second is 25 * 60 * 60 *
        // 1000 = 90,000,000 ms, one hour past a 24-hour window.
        val now = currentTimeMillis()
        runBlocking {
            client.createStory(storyteller.emailKey, storyteller.idToken, RemoteStory("s1", storyteller.emailKey, timestamp = now - 60_000))
            client.createStory(chatty.emailKey, chatty.idToken, RemoteStory("s2", chatty.emailKey, timestamp = now - 25 * 60 * 60 * 1000L))
        }
        val app = AppHolders().apply { refreshShell(me) }
        // JAY comes first only because of the fresh story; both friends were accepted the same
        // way.
        assertEquals(listOf("JAY", "KIM"), app.friendThreads.value.map { it.peerName }, "a story past 24 hours does not count")
        assertEquals(listOf(true, false), app.friendThreads.value.map { it.hasActiveStory })
    }

    @Test
    fun friendRequestAndFollowAreUndoneWhenTheCallFails() {
        val a = account("cid")
        val b = account("dee")
        val app = AppHolders().apply { refreshShell(a) }
        // The set is updated before the action, as the screen does optimistically, so perform only
        // has to confirm the change or undo it.
        app.sentRequests.value += b.emailKey
        runBlocking { SendFriendRequestAction(client, a, b.emailKey, RemoteUser(a.emailKey), app.sentRequests).perform() }
        assertEquals(setOf(b.emailKey), runBlocking { client.getSentRequests(a.emailKey, a.idToken) })
        // Removing first mirrors the screen again; the cancel must then clear the receiver's copy
        // on the server.
        app.sentRequests.value -= b.emailKey
        runBlocking { CancelFriendRequestAction(client, a, b.emailKey, app.sentRequests).perform() }
        assertTrue(runBlocking { client.loadFriendRequests(b.emailKey, b.idToken) }.isEmpty())

        app.followingSet.value += b.emailKey
        app.followerCounts.value += (b.emailKey to 1)
        // RollbackFollowUser is invoked directly as a function; the server count of 1 confirms the
        // follow went through.
        runBlocking { RollbackFollowUser(client, a, b.emailKey, app.followingSet, app.followerCounts)() }
        assertEquals(1, runBlocking { client.getFollowerCount(b.emailKey, b.idToken) })
        app.followingSet.value -= b.emailKey
        // Holders now read not following with count 0, as the screen would show right after
        // tapping unfollow.
        app.followerCounts.value += (b.emailKey to 0)
        // With every call failing, the action has to restore the previous state: following again
        // and the count back to 1.
        offline { runBlocking { RollbackUnfollowUser(client, a, b.emailKey, app.followingSet, app.followerCounts)() } }
        assertEquals(setOf(b.emailKey), app.followingSet.value, "a failed unfollow is rolled back")
        assertEquals(1, app.followerCounts.value[b.emailKey])
        // The id is added inside apply just before the call, so the failed request must take it
        // back out of the same set.
        offline { runBlocking { SendFriendRequestAction(client, a, "nobody", RemoteUser(a.emailKey), app.sentRequests.apply { value += "nobody" }).perform() } }
        assertTrue("nobody" !in app.sentRequests.value, "a failed request no longer shows as sent")
    }

    @Test
    fun groupInvitationIsAcceptedAndTheSenderNotified() {
        val owner = account("eli")
        val guest = account("fay")
        // Invitations travel through the friend-request list, so the guest loads them with
        // loadFriendRequests and accepts the single one.
        val group = runBlocking { client.createGroup(owner.emailKey, owner.idToken, "Choir", "") }
        runBlocking {
            client.sendGroupInvitation(owner.emailKey, UserProfile(username = "eli"), guest.emailKey, group.groupId, "Choir", owner.idToken)
            var handled = false
            // The flag shows that acceptRequest runs its callback once the acceptance succeeds.
            acceptRequest(client, guest.emailKey, client.loadFriendRequests(guest.emailKey, guest.idToken).single(), guest.idToken) { handled = true }
            assertTrue(handled)
            assertEquals(setOf(group.groupId), client.getJoinedGroups(guest.emailKey, guest.idToken))
            // Two members: the owner who created the group and the guest who just joined.
            assertEquals(2, client.loadGroups(owner.idToken).single { it.groupId == group.groupId }.memberCount)
            assertTrue(client.loadFriendRequests(guest.emailKey, guest.idToken).isEmpty())
            val notification = client.loadInternalNotifications(owner.emailKey, owner.idToken).single()
            assertEquals("group_invite_accepted", notification.type)
            assertEquals(guest.emailKey, notification.senderId)

            // Marking read keeps the notification; only the delete afterwards removes it.
            client.markInternalNotificationsRead(owner.emailKey, listOf(notification.notificationId), owner.idToken)
            assertTrue(client.loadInternalNotifications(owner.emailKey, owner.idToken).single().isRead)
            client.deleteInternalNotification(owner.emailKey, notification.notificationId, owner.idToken)
            assertTrue(client.loadInternalNotifications(owner.emailKey, owner.idToken).isEmpty())
        }
    }

    @Test
    fun deletedRequestLeavesBothSides() {
        val a = account("gus")
        val b = account("hal")
        // A copy of the request on each side, the sender's and the receiver's.
        val request = RemoteFriendRequest(requestId = "req1", from = a.emailKey, to = b.emailKey, timestamp = 7)
        // Writes the same request straight under each account's FriendRequests path with no token,
        // giving the sender's and the receiver's copies a real send would leave.
        listOf(a, b).forEach { putJson("https://chat-db.example/FriendRequests/${it.emailKey}/req1.json", buildFriendRequestJson(request), null) }
        runBlocking {
            // Deleting from the receiver's side must also remove the sender's copy, which the next
            // two assertions check.
            deleteRequest(client, b.emailKey, client.loadFriendRequests(b.emailKey, b.idToken).single(), b.idToken) {}
            assertTrue(client.loadFriendRequests(b.emailKey, b.idToken).isEmpty())
            assertTrue(client.loadFriendRequests(a.emailKey, a.idToken).isEmpty(), "the sender's copy goes too")
        }
    }
}
