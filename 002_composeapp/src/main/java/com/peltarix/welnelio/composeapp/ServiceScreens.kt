/*
 * Draws the desktop service screens: a bot chat, a tabbed web portal, and panes for meetings,
 * mail, video and translation. Each screen keeps its state in remembered Compose state and
 * launches network work on a remembered coroutine scope, so that work is tied to the composable's
 * lifetime. The portal's data functions fill the state, and the UI recomposes from it. The portal
 * embeds the bot screen and the translate pane, and the service screen reuses the same pane with
 * fresh state. Kinds without a screen of their own fall back to FeatureScreen, titled by
 * routeTitleOf.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteEmailEntry
import com.peltarix.welnelio.composeapp.model.RemoteMeetingHistoryEntry
import com.peltarix.welnelio.composeapp.model.RemoteVideoEntry
import com.peltarix.welnelio.composeapp.navigation.ServiceKind
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.network.backendUrl
import com.peltarix.welnelio.composeapp.storage.BotHistoryStore
import javafx.embed.swing.JFXPanel
import kotlinx.coroutines.launch

/** Miwanbot: the kept conversation, typing state, Send, and Clear history. */
@Composable
internal fun FadaBotScreen() {
    val scope = rememberCoroutineScope()
    // The history is read from storage only when this state is first remembered. After that,
    // addMessage keeps the state and storage in step.
    val botMessages = remember { mutableStateOf(loadBotMessages()) }
    val botTyping = remember { mutableStateOf(false) }
    var draft by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Keyed on the message count, so each new message scrolls to the last bubble. Clearing also
    // changes the count, but the empty check then skips the scroll.
    LaunchedEffect(botMessages.value.size) { if (botMessages.value.isNotEmpty()) listState.animateScrollToItem(botMessages.value.lastIndex) }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Miwanbot", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Empties both the kept history and the visible list, so the next time the screen is
            // entered it also starts blank.
            TextButton({ BotHistoryStore.clearHistory(); botMessages.value = emptyList() }) { Text("Clear history") }
        }
        LazyColumn(state = listState, modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (botMessages.value.isEmpty()) item { Text("Ask Miwanbot anything, or ask it to draw a picture.", color = SoftText) }
            items(botMessages.value) { message ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start) {
                    Surface(shape = RoundedCornerShape(14.dp), color = if (message.isUser) NeonCyan.copy(alpha = 0.25f) else DarkCard, modifier = Modifier.widthIn(max = 520.dp)) {
                        Column(Modifier.padding(10.dp)) {
                            if (!message.isUser) Text(message.senderName, color = NeonPurple, fontWeight = FontWeight.Bold)
                            Text(message.text)
                            message.imageUrl?.let { url ->
                                val bitmap = remember(url) { mutableStateOf<ImageBitmap?>(null) }
                                // Loading runs once per URL. Until it fills the state, nothing is
                                // drawn for the image.
                                LaunchedEffect(url) { loadBotBubbleBitmap(url, bitmap) }
                                bitmap.value?.let { Image(it, contentDescription = "Generated image", contentScale = ContentScale.Fit, modifier = Modifier.size(240.dp)) }
                            }
                        }
                    }
                }
            }
            if (botTyping.value) item { Text("Miwanbot is typing…", color = SoftText) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(draft, { draft = it }, placeholder = { Text("Message Miwanbot") }, modifier = Modifier.weight(1f))
            Button({
                // The draft is trimmed first, so a draft of only whitespace sends nothing.
                val trimmed = draft.trim()
                // Sending is refused while botTyping is true, which keeps at most one prompt in
                // flight from this button.
                if (trimmed.isNotEmpty() && !botTyping.value) {
                    draft = ""
                    // The user's message is appended and stored before the prompt goes out, so it
                    // shows at once.
                    addMessage(botMessages, BotChatMessage(text = trimmed, isUser = true, senderName = "You", timestamp = currentTimeMillis()))
                    // botTyping is raised before the launch, so a second click before the
                    // coroutine starts is already blocked.
                    botTyping.value = true
                    // From here on only handleBotPrompt receives botTyping; nothing else in this
                    // screen sets it back to false.
                    scope.launch { handleBotPrompt(trimmed, botMessages, botTyping) }
                }
            }, modifier = Modifier.padding(start = 8.dp)) { Text("Send") }
        }
    }
}

/** The web portal: a drawer of tabs (news, weather, market, translate, map, AI chat, history). */
@Composable
internal fun AlfadaWebScreen() {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // The selected tab is plain remembered state, so it resets to News whenever the screen leaves
    // composition.
    var tab by remember { mutableStateOf(PortalTab.News) }
    // Shared by news clicks, weather searches, translations and product opens. It is a snapshot
    // list, so the History tab recomposes on each insert.
    val historyItems = remember { mutableStateListOf<PortalHistoryItem>() }
    val newsItems = remember { mutableStateOf<List<PortalNews>>(emptyList()) }
    // The City field's text doubles as the weather query, starting as "Dhaka".
    val weatherCity = remember { mutableStateOf("Dhaka") }
    // Starts with eleven blank fields. The Weather tab hides the details until a reply sets a
    // non-blank city.
    val weatherSnapshot = remember { mutableStateOf(PortalWeather("", "", "", "", "", "", "", "", "", "", "")) }
    val marketSource = remember { mutableStateOf(MarketSource.Trending) }
    val marketItems = remember { mutableStateOf<List<PortalProduct>>(emptyList()) }
    val translateBusy = remember { mutableStateOf(false) }
    val translateInput = remember { mutableStateOf("") }
    val translateResult = remember { mutableStateOf("") }
    // Created once and remembered, so it keeps the uriHandler from the first composition.
    val openProductAction = remember { AlfadaWebScreenOpenProduct(uriHandler, historyItems) }
    // Keyed on Unit, so the three loads run once when the screen enters composition. Each runs in
    // its own child coroutine, so a slow feed does not delay the others.
    LaunchedEffect(Unit) {
        launch { alfadaWebScreenNewsRefresh(newsItems) }
        launch { alfadaWebScreenWeatherRefresh(weatherCity, weatherSnapshot) }
        launch { alfadaWebScreenMarketRefresh(marketSource, marketItems) }
    }
    ModalNavigationDrawer(drawerState = drawerState, drawerContent = {
        ModalDrawerSheet(Modifier.widthIn(max = 260.dp)) {
            // Adds one drawer entry per PortalTab constant, in declaration order.
            PortalTab.entries.forEach { entry ->
                NavigationDrawerItem(label = { Text(entry.label) }, selected = entry == tab, onClick = {
                    tab = entry
                    scope.launch { alfadaWebScreenDrawerClose(drawerState) }
                })
            }
        }
    }) {
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The drawer helpers are launched on the scope because DrawerState's open and
                // close suspend while the animation runs.
                TextButton({ scope.launch { alfadaWebScreenDrawerToggle(drawerState) } }) { Text("☰ Tabs") }
                Text("ALFADAWEB · ${tab.label}", style = MaterialTheme.typography.titleLarge)
            }
            // Only the selected tab's content is composed. Switching tabs drops that content, but
            // the state remembered above survives.
            when (tab) {
                PortalTab.News -> {
                    TextButton({ scope.launch { alfadaWebScreenNewsRefresh(newsItems) } }) { Text("Refresh news") }
                    LazyColumn {
                        items(newsItems.value) { news ->
                            Column(Modifier.fillMaxWidth().clickable {
                                // The click is recorded before the link opens, and a failing
                                // openUri is ignored.
                                record(historyItems, "News", news.title)
                                runCatching { uriHandler.openUri(news.url) }
                            }.padding(vertical = 8.dp)) {
                                Text(news.title, fontWeight = FontWeight.Bold)
                                Text("${news.source} · ${news.category} · ${news.timeLabel}", color = SoftText)
                                Text(news.summary)
                            }
                            HorizontalDivider()
                        }
                    }
                }
                PortalTab.Weather -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(weatherCity.value, { weatherCity.value = it }, label = { Text("City") }, singleLine = true)
                        // Search and Refresh both read the City field; only Search is also handed
                        // historyItems.
                        TextButton({ scope.launch { alfadaWebScreenRecordWeather(weatherCity, historyItems, weatherSnapshot) } }) { Text("Search") }
                        TextButton({ scope.launch { alfadaWebScreenWeatherRefresh(weatherCity, weatherSnapshot) } }) { Text("Refresh") }
                    }
                    val w = weatherSnapshot.value
                    // A blank city means no reply has arrived yet, or the reply had no city, so
                    // the details stay hidden.
                    if (w.city.isNotBlank()) {
                        Text("${w.city}: ${w.temperature}, ${w.condition}", style = MaterialTheme.typography.headlineSmall)
                        Text("Feels like ${w.feelsLike} · min/max ${w.minMax} · humidity ${w.humidity} · wind ${w.wind}")
                        Text("Sunrise ${w.sunrise} · sunset ${w.sunset} · pressure ${w.pressure} · visibility ${w.visibility}")
                    }
                }
                PortalTab.Market -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        MarketSource.entries.forEach { source ->
                            FilterChip(marketSource.value == source, {
                                // The selection is updated before the launch. The fetch gets the
                                // tapped source directly rather than reading the state back.
                                marketSource.value = source
                                scope.launch { alfadaWebScreenMarketSourceRefresh(source, marketItems) }
                            }, label = { Text(source.label) })
                        }
                        // Refresh reads the currently selected source from state.
                        TextButton({ scope.launch { alfadaWebScreenMarketRefresh(marketSource, marketItems) } }) { Text("Refresh") }
                    }
                    LazyColumn {
                        items(marketItems.value) { product ->
                            Row(Modifier.fillMaxWidth().clickable { openProductAction(product) }.padding(vertical = 8.dp)) {
                                Column(Modifier.weight(1f)) {
                                    Text(product.title, fontWeight = FontWeight.Bold)
                                    Text("${product.source.label} · ${product.tag} · ★ ${product.rating}", color = SoftText)
                                }
                                Text(product.price, color = NeonCyan)
                            }
                            HorizontalDivider()
                        }
                    }
                }
                // Logs each translation's input text to the history, after the pane's coroutine
                // finishes translateQuery.
                PortalTab.Translate -> TranslatePane(translateBusy, translateInput, translateResult) { record(historyItems, "Translate", translateInput.value) }
                PortalTab.Map -> FeatureScreen("AlfadaMap", "")
                // The bot screen is embedded unchanged, with its own state and its stored history.
                PortalTab.AiChat -> FadaBotScreen()
                PortalTab.History -> LazyColumn {
                    // Newest first, because record inserts at index 0.
                    if (historyItems.isEmpty()) item { Text("Nothing done yet.", color = SoftText) }
                    items(historyItems) { item -> Text("${timeLabel(item.timestamp)}  ${item.title}: ${item.detail}", modifier = Modifier.padding(vertical = 4.dp)) }
                }
            }
        }
    }
}

/**
 * Shows a text field and a Translate button over states supplied by the caller, so the portal
 * keeps the input and result across tab switches.
 */
@Composable
private fun TranslatePane(
    isBusy: androidx.compose.runtime.MutableState<Boolean>,
    query: androidx.compose.runtime.MutableState<String>,
    result: androidx.compose.runtime.MutableState<String>,
    onTranslated: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // subQuery belongs to this pane alone and is handed to translateQuery together with the
    // caller's states.
    val subQuery = remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(query.value, { query.value = it }, label = { Text("Text to translate") }, modifier = Modifier.fillMaxWidth())
        // onTranslated runs only after translateQuery returns, in the same coroutine, and is
        // skipped if it throws. The button stays disabled while isBusy is true.
        Button({ scope.launch { translateQuery(isBusy, query, subQuery, result); onTranslated() } }, enabled = !isBusy.value) { Text("Translate") }
        if (result.value.isNotBlank()) Text(result.value, style = MaterialTheme.typography.titleMedium)
    }
}

/** A service of the drawer: Meet history, Mail folders, the video list and player, Translate; the others show their title. */
@Composable
internal fun ServicePortalScreen(kind: ServiceKind, client: FirebaseRestClient, session: AuthSession) {
    val scope = rememberCoroutineScope()
    when (kind) {
        ServiceKind.Meet -> {
            val meetHistory = remember { mutableStateOf<List<RemoteMeetingHistoryEntry>>(emptyList()) }
            // Loads once on entry, keyed on Unit; the Refresh button below reruns the same call.
            LaunchedEffect(Unit) { refreshMeetHistory(client, session.emailKey, session.idToken, meetHistory) }
            LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
                item { TextButton({ scope.launch { refreshMeetHistory(client, session.emailKey, session.idToken, meetHistory) } }) { Text("Refresh") } }
                if (meetHistory.value.isEmpty()) item { Text("No meetings yet.", color = SoftText) }
                items(meetHistory.value) { entry ->
                    Text("${timeLabel(entry.timestamp)}  ${entry.roomId} · ${entry.label} ${entry.timestampLabel}", modifier = Modifier.padding(vertical = 6.dp))
                }
            }
        }
        ServiceKind.Mail -> {
            var folder by remember { mutableStateOf("inbox") }
            var entries by remember { mutableStateOf<List<RemoteEmailEntry>>(emptyList()) }
            var open by remember { mutableStateOf<RemoteEmailEntry?>(null) }
            // Keyed on folder, so switching chips cancels a pending load and starts one for the
            // new folder. A failed load shows as an empty folder.
            LaunchedEffect(folder) { entries = runCatching { client.loadMailFolder(session.emailKey, folder, session.idToken) }.getOrDefault(emptyList()) }
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Folder names are sent to loadMailFolder exactly as they appear on the chips.
                    listOf("inbox", "sent", "drafts", "trash").forEach { name -> FilterChip(folder == name, { folder = name }, label = { Text(name) }) }
                }
                LazyColumn {
                    if (entries.isEmpty()) item { Text("This folder is empty.", color = SoftText) }
                    items(entries) { mail ->
                        Column(Modifier.fillMaxWidth().clickable { open = mail }.padding(vertical = 8.dp)) {
                            Text(mail.subject, fontWeight = if (mail.isRead) FontWeight.Normal else FontWeight.Bold)
                            // The mail's own date string wins; without one, the timestamp is
                            // formatted instead.
                            Text("${mail.from} → ${mail.to} · ${mail.date ?: timeLabel(mail.timestamp)}", color = SoftText)
                        }
                        HorizontalDivider()
                    }
                }
            }
            // Tapping a mail opens this dialog. Dismissing it or pressing Close sets open back to
            // null.
            open?.let { mail ->
                Dialog(onDismissRequest = { open = null }) {
                    Surface(shape = RoundedCornerShape(16.dp), modifier = Modifier.widthIn(max = 560.dp)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(mail.subject, style = MaterialTheme.typography.titleLarge)
                            Text("From ${mail.from} to ${mail.to}", color = SoftText)
                            Text(mail.body)
                            TextButton({ open = null }) { Text("Close") }
                        }
                    }
                }
            }
        }
        ServiceKind.Video -> {
            var videos by remember { mutableStateOf<List<RemoteVideoEntry>>(emptyList()) }
            var playing by remember { mutableStateOf<RemoteVideoEntry?>(null) }
            // Loads once on entry and has no refresh control; a failure leaves the list empty.
            LaunchedEffect(Unit) { videos = runCatching { client.loadAlfidyuVideos(session.idToken) }.getOrDefault(emptyList()) }
            LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
                if (videos.isEmpty()) item { Text("No videos yet.", color = SoftText) }
                items(videos) { video ->
                    Column(Modifier.fillMaxWidth().clickable { playing = video }.padding(vertical = 8.dp)) {
                        Text(video.title, fontWeight = FontWeight.Bold)
                        Text("${video.channel} · ${video.publishedAt} ${video.duration.orEmpty()}", color = SoftText)
                    }
                    HorizontalDivider()
                }
            }
            playing?.let { video ->
                Dialog(onDismissRequest = { playing = null }) {
                    Surface(shape = RoundedCornerShape(16.dp)) {
                        Column(Modifier.size(760.dp, 520.dp).padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(video.title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                                TextButton({ playing = null }) { Text("Close") }
                            }
                            // Remembered per URL inside the dialog, so each opening of the dialog
                            // builds a new controller, with autoPlay on, for the address that
                            // backendUrl returns.
                            val player = remember(video.url) { DesktopVideoPlayerController(backendUrl(video.url), autoPlay = true) }
                            // player.dispose runs when the dialog leaves composition, or when a
                            // new controller replaces this one.
                            DisposableEffect(player) { onDispose { player.dispose() } }
                            // SwingPanel hosts a JavaFX JFXPanel, and the player attaches to it
                            // when the factory creates the panel.
                            Box(Modifier.fillMaxSize()) { SwingPanel(factory = { JFXPanel().also(player::attach) }, modifier = Modifier.fillMaxSize()) }
                        }
                    }
                }
            }
        }
        ServiceKind.Translate -> Column(Modifier.padding(16.dp)) {
            // Each remember here creates fresh state owned by this screen, unlike the portal's
            // states. The input therefore resets whenever the screen leaves composition.
            TranslatePane(remember { mutableStateOf(false) }, remember { mutableStateOf("") }, remember { mutableStateOf("") })
        }
        else -> FeatureScreen(routeTitleOf(kind), "")
    }
}

/**
 * Gives display titles to services without their own screen; any other kind shows its enum
 * constant's name.
 */
internal fun routeTitleOf(kind: ServiceKind): String = when (kind) {
    ServiceKind.Map -> "AlfadaMap"
    ServiceKind.Pay -> "ALfadaPay"
    ServiceKind.Meals -> "ALfada Meals"
    ServiceKind.Courier -> "ALfada Courier"
    ServiceKind.Ads -> "ALfada Ads"
    ServiceKind.Jobs -> "ALfadaJob"
    ServiceKind.Ride -> "ALfadaRide"
    else -> kind.name
}
