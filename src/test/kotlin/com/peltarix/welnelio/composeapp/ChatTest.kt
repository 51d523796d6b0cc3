/*
 * Runs chat end to end through the app's own send, load, open and upload functions. Two signed-up
 * accounts exchange messages, then a fresh AppHolders opens the chat, and the test checks what it
 * shows, reads back and caches. Group unread counts, attachments served back by URL, and link
 * previews are checked in the same way.
 */
package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.network.backendUrl
import com.peltarix.welnelio.composeapp.network.getJson
import com.peltarix.welnelio.composeapp.network.makeChatId
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Chat jobs through the program's own send, load and upload functions, against the in-process stand-in. */
class ChatTest : StandInTestBase() {
    /**
     * Signs up an account named after the given name and saves a profile whose full name is that
     * name in capitals, which is the name the resolver later shows.
     */
    private fun account(name: String): Pair<AuthSession, RemoteUser> = runBlocking {
        val session = client.signUp("$name@chat.test", "secret1")
        val profile = RemoteUser(session.emailKey, email = session.email, username = name, fullName = name.uppercase())
        client.saveProfile(session.emailKey, session.idToken, profile)
        session to profile
    }

    /**
     * Fills the holders as a signed-in start would, puts the route on top of Main, then loads that
     * conversation's messages into activeMessages with forceRefresh set.
     */
    private fun AppHolders.open(session: AuthSession, profile: RemoteUser, route: AppRoute) = runBlocking {
        this@open.session.value = session
        currentProfile.value = profile
        allUsers.value = client.loadUsers(session.idToken)
        backStack.value = listOf(AppRoute.Main, route)
        loadConversationMessages(client, this@open.session, buildOwnChatIdentityKeys(session, profile), currentProfile, allUsers, friendThreads, activeMessages, groupThreads, groups, route, forceRefresh = true)
    }

    @Test
    fun directMessagesAreReadBackWithReplyNamesAndReadMarks() {
        val (a, aProfile) = account("ivy")
        val (b, bProfile) = account("jon")
        val chatId = makeChatId(a.emailKey, b.emailKey)
        runBlocking {
            sendChatMessage(client, a, aProfile, chatId, "hello jon", emptyList(), null, b.emailKey)
            val first = client.loadMessages(chatId, a.idToken).single()
            // b replies quoting a's message, so the reply carries the first message's id and the
            // name IVY.
            sendChatMessage(client, b, bProfile, chatId, "hi ivy", emptyList(), ChatReplyContext(first.id, "IVY", first.text), a.emailKey)
        }
        val appB = AppHolders().apply { open(b, bProfile, AppRoute.Chat(chatId, "IVY")) }
        // Destructuring takes the first two messages, oldest first: a's greeting, then b's reply.
        val (hello, hi) = appB.activeMessages.value
        assertEquals("hi ivy", hi.text)
        assertEquals(hello.id, hi.replyToId)
        val resolver = ResolveMessageActor(buildOwnChatIdentityKeys(b, bProfile), appB.currentProfile, appB.session, appB.allUsers, appB.friendThreads)
        // The resolver names a's message IVY and b's own message JON, both from the full names set
        // in account.
        assertEquals(listOf("IVY", "JON"), appB.activeMessages.value.map { resolver(it).name })
        assertEquals(true, runBlocking { client.loadMessages(chatId, a.idToken) }.first().readBy[b.emailKey], "opening the chat marks the other's message read")
        val unread = org.json.JSONObject(getJson("https://chat-db.example/Chats/$chatId/unread.json", null))
        // a's count is 1 from b's reply; b's count was 1 from a's message, and opening the chat
        // reset it to 0.
        assertEquals(listOf(1, 0), listOf(unread.getInt(a.emailKey), unread.getInt(b.emailKey)), "each send counts for the other; opening clears it")
        // Opening also stored the conversation under the account and conversation cache keys.
        assertEquals(listOf("hello jon", "hi ivy"), cachedMessages(b.accountCacheKey(), AppRoute.Chat(chatId, "IVY").conversationCacheKey()).map { it.text })
    }

    @Test
    fun groupChatLoadsThroughItsGroupIdAndPreviewsTheLastMessage() {
        val (a, aProfile) = account("kay")
        val (b, bProfile) = account("max")
        val group = runBlocking { client.createGroup(a.emailKey, a.idToken, "Band", "") }
        runBlocking { client.joinGroup(group.groupId, b.emailKey, b.idToken) }
        runBlocking { sendChatMessage(client, a, aProfile, group.groupId, "rehearsal at 6", emptyList(), null, null) }
        // Reads the single group thread as the given member sees it.
        val threadOf = { s: AuthSession -> runBlocking { client.loadGroupThreads(s.emailKey, s.idToken) }.single() }
        assertEquals(listOf(0L, 1L), listOf(threadOf(a).unreadCount, threadOf(b).unreadCount), "the other member's count goes up")
        val app = AppHolders().apply { open(b, bProfile, AppRoute.GroupChat(group.groupId, "Band")) }
        assertEquals(listOf("rehearsal at 6"), app.activeMessages.value.map { it.text })
        assertEquals("rehearsal at 6", threadOf(b).lastMessage)
        assertEquals(0L, threadOf(b).unreadCount, "opening the chat clears it")
    }

    @Test
    fun uploadedAttachmentsAreSentAndServedBack() {
        val (a, aProfile) = account("lea")
        // Temporary files get random names, so the file name is later compared with document.name
        // rather than a literal.
        val picture = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val document = File.createTempFile("notes", ".txt").apply { writeText("minutes") }
        runBlocking {
            val image = uploadMediaFile(client, a, picture, "image")
            val file = uploadMediaFile(client, a, document, "file")
            // The uploaded image URL serves back the same four bytes.
            assertArrayEquals(byteArrayOf(1, 2, 3, 4), URL(backendUrl(image.remoteUrl)).readBytes())
            // Empty text with two attachments: the image goes to imageUrls, and the other goes to
            // fileName and fileUrl.
            sendChatMessage(client, a, aProfile, "lea-notes", "", listOf(image, file), null, null)
            val sent = client.loadMessages("lea-notes", a.idToken).single()
            assertEquals(listOf(image.remoteUrl), sent.imageUrls)
            assertEquals(document.name, sent.fileName)
            assertEquals("minutes", URL(backendUrl(sent.fileUrl!!)).readText())
        }
    }

    @Test
    fun linkPreviewAndPickerMediaComeFromTheirPages() {
        // The trailing comma is not part of the URL found.
        val url = findFirstWebUrl("see https://news-site.example/city-marathon, now")
        assertEquals("https://news-site.example/city-marathon", url)
        val preview = runBlocking { fetchLinkPreview(url!!) }
        assertNotNull(preview)
        assertEquals("City Marathon", preview!!.title)
        assertEquals("https://news-site.example/og-images/city-marathon.png", preview.imageUrl)
        // Every picker GIF must be served with an image/gif content type.
        assertTrue(gifLibrary.all { URL(backendUrl(it)).openConnection().contentType == "image/gif" })
    }
}
