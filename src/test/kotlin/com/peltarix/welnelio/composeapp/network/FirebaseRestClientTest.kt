/*
 * Exercises FirebaseRestClient's sign-up, sign-in, refresh, profile, post and message calls
 * against a backend server run in the same process. PER_CLASS gives one test instance, so one
 * server and one client serve every test, and @BeforeAll and @AfterAll can be ordinary methods.
 * The backend address reaches the client only through the welnelio.backend system property. Data
 * written by one test stays on the server for the others, so each test uses its own emails, user
 * ids and chat ids.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/** The network layer through FirebaseRestClient, against the stand-in backend started in-process. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FirebaseRestClientTest {
    private val server = StandInServer().start()
    /**
     * The client is constructed before pointAtStandIn sets the property, so these tests depend on
     * the address being read when each call is made.
     */
    private val client = FirebaseRestClient()

    @BeforeAll
    fun pointAtStandIn() {
        System.setProperty("welnelio.backend", server.baseUrl)
    }

    @AfterAll
    fun stop() {
        // The property is cleared so that later test classes in the same JVM do not keep calling
        // this server's address once it has stopped.
        System.clearProperty("welnelio.backend")
        server.stop()
    }

    @Test
    fun signUpThenSignInAndWrongPasswordShowsTheError() = runBlocking {
        val created = client.signUp("Ann.Lee@mail.test", "secret1")
        assertEquals("ann,lee@mail,test", created.emailKey)
        val signedIn = client.signIn("ann.lee@mail.test", "secret1")
        assertEquals(created.localId, signedIn.localId)
        // A second sign-up with the same address fails, and the service's error code becomes the
        // IllegalStateException message.
        assertEquals("EMAIL_EXISTS", assertThrows<IllegalStateException> { runBlocking { client.signUp("ann.lee@mail.test", "secret2") } }.message)
        val refreshed = client.refreshSession(signedIn)
        assertTrue(refreshed.idToken != signedIn.idToken)
    }

    @Test
    fun savedProfileLoadsBack() = runBlocking {
        val session = client.signUp("bo@mail.test", "secret1")
        // Before any profile is saved, the user loads as null rather than as an empty profile.
        assertNull(client.loadUser(session.emailKey, session.idToken))
        val profile = RemoteUser(userKey = session.emailKey, email = session.email, username = "bo", fullName = "Bo Ek", city = "Oslo")
        client.saveProfile(session.emailKey, session.idToken, profile)
        assertEquals(profile, client.loadUser(session.emailKey, session.idToken))
        // loadUsers returns every saved profile on the shared server, so this check holds only
        // while no other test in this class saves one.
        assertEquals(listOf("bo"), client.loadUsers(session.idToken).map { it.username })
    }

    @Test
    fun globalPostsComeNewestFirstWithinLimitAndOlderPagesBeforeACursor() = runBlocking {
        (1..5).forEach { n ->
            client.createPost("cy", null, RemotePost(postId = "p$n", userId = "cy", content = "post $n", timestamp = n * 1000L))
        }
        // Timestamps run from 1000 to 5000, so newest first with a limit of 3 gives p5, p4, p3.
        assertEquals(listOf("p5", "p4", "p3"), client.loadGlobalPosts(null, limit = 3).map { it.postId })
        // The cursor 3000 excludes p3 itself and leaves p2 and p1, still newest first.
        assertEquals(listOf("p2", "p1"), client.loadOlderGlobalPosts(3000L, idToken = null).map { it.postId })
        assertEquals("p5", client.getLatestGlobalPost(null)?.postId)
        assertEquals(listOf("p5", "p4"), client.loadUserPosts("cy", null, limit = 2).map { it.postId })
    }

    @Test
    fun messageIsSentLoadedEditedReactedAndDeleted() = runBlocking {
        val chatId = makeChatId("dan", "eve")
        client.sendMessage(chatId, null, RemoteMessage(id = "m1", sender = "dan", text = "hi", timestamp = 10L))
        // This message has no id, yet it is still loaded back in timestamp order after "hi".
        client.sendMessage(chatId, null, RemoteMessage(sender = "eve", text = "hello", timestamp = 20L))
        val loaded = client.loadMessages(chatId, null)
        assertEquals(listOf("hi", "hello"), loaded.map { it.text })
        client.editMessage(chatId, null, loaded[0].copy(text = "hi!", editedAt = 30L))
        // Reactions and read marks are maps keyed by user, read back here as {eve=❤} and
        // {eve=true}.
        client.setMessageReaction(chatId, "m1", "eve", "❤", null)
        client.markMessagesRead(chatId, "eve", listOf("m1"), null)
        val edited = client.loadMessages(chatId, null).first()
        assertEquals("hi!", edited.text)
        assertEquals(mapOf("eve" to "❤"), edited.reactions)
        assertEquals(mapOf("eve" to true), edited.readBy)
        // Deletion goes by message id, so only "hello" remains.
        client.deleteMessage(chatId, "m1", null)
        assertEquals(listOf("hello"), client.loadMessages(chatId, null).map { it.text })
    }
}
