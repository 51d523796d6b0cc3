/*
 * Runs the assistant, the web portal and the meet, mail and video lists through the functions the
 * screens call, each filling a state holder the test then reads. Data is first written straight
 * into the server with putJson, then read back through the portal functions or client, so each
 * assertion shows both the storage path and the conversion to app models. The assistant test works
 * on the stored bot history, which it clears first.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import com.peltarix.welnelio.composeapp.model.RemoteEmailEntry
import com.peltarix.welnelio.composeapp.model.RemoteMeetingHistoryEntry
import com.peltarix.welnelio.composeapp.network.putJson
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The assistant, the web portal and the service portals through the program's own handlers. */
class ServicesTest : StandInTestBase() {
    @Test
    fun botAnswersDrawsAndKeepsItsHistory() = runBlocking {
        // Clearing first makes the stored history start empty, so loadBotMessages returns only
        // what this test adds.
        com.peltarix.welnelio.composeapp.storage.BotHistoryStore.clearHistory()
        val messages = mutableStateOf(loadBotMessages())
        // Starts true so the final assertion shows that handleBotPrompt resets it to false.
        val typing = mutableStateOf(true)
        // addMessage records the user's line; handleBotPrompt appends only the answer, which is
        // why the stored history ends as user, answer, answer.
        addMessage(messages, BotChatMessage("What is a marathon?", isUser = true))
        handleBotPrompt("What is a marathon?", messages, typing)
        assertTrue(messages.value.last().text.contains("What is a marathon?"), messages.value.last().text)
        handleBotPrompt("Generate an image of a red fox", messages, typing)
        val image = messages.value.last().imageUrl
        // The picture arrives as an inline PNG data URI, not as a link to fetch.
        assertTrue(image!!.startsWith("data:image/png;base64,"))
        val bitmap = mutableStateOf<androidx.compose.ui.graphics.ImageBitmap?>(null)
        loadBotBubbleBitmap(image, bitmap)
        // Decoding the data URI into a bitmap must succeed, and the result must be 128 pixels
        // wide.
        assertEquals(128, bitmap.value?.width, "the generated image opens")
        assertEquals(listOf(true, false, false), loadBotMessages().map { it.isUser }, "the history is kept")
        assertTrue(!typing.value)
    }

    @Test
    fun portalShowsNewsWeatherProductsAndTranslationsAndRecordsThem() = runBlocking {
        putJson("https://realtime-db.example/Portal/news/n1.json", """{"title":"Park opens","source":"Daily","url":"https://news-site.example/park"}""", null)
        putJson("https://realtime-db.example/Portal/market/Ebay/p1.json", """{"title":"Old camera","price":"$120"}""", null)
        val news = mutableStateOf<List<PortalNews>>(emptyList())
        alfadaWebScreenNewsRefresh(news)
        assertEquals(listOf("Park opens"), news.value.map { it.title })

        val history = mutableStateListOf<PortalHistoryItem>()
        val city = mutableStateOf("Lisbon")
        val weather = mutableStateOf(PortalWeather("", "", "", "", "", "", "", "", "", "", ""))
        // A named city both replaces the report and adds an entry to history.
        alfadaWebScreenRecordWeather(city, history, weather)
        assertEquals("Lisbon", weather.value.city)
        city.value = ""
        // A blank city keeps the previous report, yet the history still gains a second weather
        // entry, as the later assertion shows.
        alfadaWebScreenRecordWeather(city, history, weather)
        assertEquals("Lisbon", weather.value.city, "a blank city leaves the last report")

        val products = mutableStateOf<List<PortalProduct>>(emptyList())
        alfadaWebScreenMarketSourceRefresh(MarketSource.Ebay, products)
        assertEquals(listOf("Old camera"), products.value.map { it.title })
        // A source with nothing stored yields an empty list, replacing the earlier products.
        alfadaWebScreenMarketSourceRefresh(MarketSource.Amazon, products)
        assertTrue(products.value.isEmpty())

        val opened = mutableListOf<String>()
        AlfadaWebScreenOpenProduct(object : UriHandler { override fun openUri(uri: String) { opened += uri } }, history)(
            PortalProduct("Lamp", MarketSource.AliExpress, "$11", "4", "Deal", "https://shop.example/lamp"),
        )
        assertEquals(listOf("https://shop.example/lamp"), opened)
        // History lists the newest first: the opened product, then the two weather entries.
        assertEquals(listOf("Product", "Weather", "Weather"), history.map { it.title })

        val result = mutableStateOf("")
        // The query holder is blank, so the translation uses the sub-query text instead.
        translateQuery(mutableStateOf(false), mutableStateOf(""), mutableStateOf("Hello friend"), result)
        assertEquals("Hola amigo", result.value, "a blank query falls back to the sub-query")
    }

    @Test
    fun meetMailAndVideoListsShowWhatTheBackendHolds() = runBlocking {
        val session = client.signUp("uma@services.test", "secret1")
        // The stored value is one pipe-separated string of room, title and duration, and the key
        // under the account becomes the entry's timestamp field, as the expected entry shows.
        putJson("https://realtime-db.example/MeetHistory/${session.emailKey}/1700000000000.json", "\"room-42|Standup|15 min\"", null)
        putJson("https://realtime-db.example/ALfadaMail/${session.emailKey}/inbox/m1.json", """{"from":"boss@x","subject":"Hi","timestamp":5}""", null)
        putJson("https://realtime-db.example/Alfidyu/videos/v1.json", """{"title":"Clip","url":"https://media-cdn.example/media/clip.mp4","publishedAt":"2026-01-01"}""", null)
        val meet = mutableStateOf<List<RemoteMeetingHistoryEntry>>(emptyList())
        refreshMeetHistory(client, session.emailKey, session.idToken, meet)
        assertEquals(listOf(RemoteMeetingHistoryEntry("room-42", "Standup", "15 min", 1700000000000)), meet.value)
        val inbox: List<RemoteEmailEntry> = client.loadMailFolder(session.emailKey, "inbox", session.idToken)
        assertEquals(listOf("Hi"), inbox.map { it.subject })
        // A folder with nothing stored loads as an empty list.
        assertTrue(client.loadMailFolder(session.emailKey, "sent", session.idToken).isEmpty())
        assertEquals(listOf("Clip"), client.loadAlfidyuVideos(session.idToken).map { it.title })
    }
}
