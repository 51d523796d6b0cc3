/*
 * Builds the desktop window and all app-wide state. AppRoot creates every MutableState once and
 * passes the same holders to the action handlers, the startup and polling effects and the screens,
 * so a write anywhere shows everywhere. Navigation is a list of routes in backStack whose last
 * entry is the current route, and each composition picks that route's screen in one when. Startup
 * runs in order: cached account data first, then a timed splash in parallel with the session
 * restore, after which checkStartupRoute decides where to go. routeTitle gives the top bar's text
 * for each route.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment
import com.peltarix.welnelio.composeapp.model.UserProfile
import com.peltarix.welnelio.composeapp.navigation.AppRoute
import com.peltarix.welnelio.composeapp.navigation.ServiceKind
import com.peltarix.welnelio.composeapp.ride.RideHostScreen
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.storage.CachedProfileSnapshot
import com.peltarix.welnelio.composeapp.storage.SessionStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A short helper so the remember blocks below read alike; each call makes a new, independent
 * state.
 */
private fun <T> state(value: T): MutableState<T> = mutableStateOf(value)

/** The app's window: it owns the state holders and hands them to the handlers; the route picks the screen. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApplicationScope.AppRoot() {
    // The stored session is read once, on first composition; after that it changes only through
    // session.value, which the effect below writes back to disk.
    val session = remember { state(SessionStore.loadAuthSession()) }
    val startupSessionRefreshedFor = remember { state<String?>(null) }
    val profileLoaded = remember { state(false) }
    // Turned true only by the splash timer in the startup effect.
    val splashReady = remember { state(false) }
    val startupReady = remember { state(false) }
    val isBusy = remember { state(false) }
    val pendingLaunchRoute = remember { state<AppRoute?>(null) }
    val errorMessage = remember { state<String?>(null) }
    // The stack starts as Splash alone; navigateBack and navigateTo always leave at least one
    // entry, which last() below relies on.
    val backStack = remember { state<List<AppRoute>>(listOf(AppRoute.Splash)) }
    // derivedStateOf notifies readers only when the top route actually changes, not on every stack
    // write that leaves the same route on top.
    val route = remember { derivedStateOf { backStack.value.last() } }
    val currentProfile = remember { state<RemoteUser?>(null) }
    val cachedProfileSnapshot = remember { state<CachedProfileSnapshot?>(null) }
    val groups = remember { state<List<RemoteGroup>>(emptyList()) }
    val friendThreads = remember { state<List<RemoteChatThread>>(emptyList()) }
    val groupThreads = remember { state<List<RemoteChatThread>>(emptyList()) }
    val allUsers = remember { state<List<RemoteUser>>(emptyList()) }
    // The social sets hold user keys; followerCounts maps a user key to that user's count.
    val sentRequests = remember { state<Set<String>>(emptySet()) }
    val followingSet = remember { state<Set<String>>(emptySet()) }
    val myFriends = remember { state<Set<String>>(emptySet()) }
    val followerCounts = remember { state<Map<String, Int>>(emptyMap()) }
    val activeMessages = remember { state<List<RemoteMessage>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // One client for the whole window, kept across recompositions.
    val client = remember { FirebaseRestClient() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val googleAuthLauncher = remember { DesktopGoogleAuthLauncher() }

    // The handlers are built once and capture the state holders rather than their values, so they
    // always read and write the current state even though they are never rebuilt.
    val onLogin = remember {
        loginHandler(
            scope, client, isBusy, errorMessage, startupSessionRefreshedFor, session, groups, friendThreads, groupThreads,
            allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot, profileLoaded, backStack,
        )
    }
    val onSignup = remember {
        SignupAction(
            scope, client, isBusy, errorMessage, startupSessionRefreshedFor, session, groups, friendThreads, groupThreads,
            allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot, profileLoaded, backStack,
        )
    }
    val onSaveProfile = remember {
        SaveSetupAction(
            scope, session, client, isBusy, errorMessage, currentProfile, cachedProfileSnapshot, friendThreads, groups, groupThreads,
            allUsers, sentRequests, followingSet, followerCounts, myFriends, backStack,
        )
    }
    val onDrawerDestination = remember {
        drawerDestinationHandler(
            session, scope, client, sentRequests, followingSet, myFriends, allUsers, followerCounts, isBusy, errorMessage, backStack,
            currentProfile, cachedProfileSnapshot, groups, friendThreads, groupThreads, activeMessages, profileLoaded, startupSessionRefreshedFor,
        )
    }
    val onBack = remember { navigateBackHandler(backStack) }
    // The controller gets the session as a lambda, so it reads the session current at each use
    // rather than the one at creation.
    val attachmentController = remember { DesktopMediaAttachmentController(scope, client, { session.value }) { errorMessage.value = it } }
    // These two callbacks are reassigned on every recomposition; they capture only state holders
    // and the scope, which stay the same, so each assignment is equivalent to the last.
    googleAuthLauncher.onError = { errorMessage.value = it }
    googleAuthLauncher.onGoogleIdToken = { token ->
        scope.launch {
            // A token from the Google flow signs in on the composition scope with the same state
            // holders as the password login, so both paths leave the app in the same state.
            signInWithGoogle(
                client, token, isBusy, errorMessage, startupSessionRefreshedFor, session, groups, friendThreads, groupThreads, allUsers,
                sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot, profileLoaded, scope, backStack,
            )
        }
    }

    // Unit never changes, so this effect runs once, on first composition, and is cancelled only
    // when the window leaves the composition.
    LaunchedEffect(Unit) {
        // Called directly in the effect, so the cached data is in place before the timer is
        // launched and before the restore starts.
        loadCachedAccountData(
            session, cachedProfileSnapshot, currentProfile, allUsers, groups, friendThreads, groupThreads, sentRequests, followingSet,
            followerCounts, myFriends,
        )
        // A child coroutine, so the splash timer runs in parallel with the restore below; after
        // 1200 ms it marks the splash done and asks checkStartupRoute whether Splash can be left
        // now.
        launch {
            delay(1200)
            splashReady.value = true
            checkStartupRoute(splashReady, startupReady, route, session, profileLoaded, pendingLaunchRoute, backStack)
        }
        // The restore gets this effect's scope, so anything it launches there is cancelled with
        // the effect.
        restoreSessionForStartup(
            this, session, profileLoaded, startupReady, startupSessionRefreshedFor, client, errorMessage, currentProfile,
            cachedProfileSnapshot, friendThreads, splashReady, pendingLaunchRoute, backStack,
        )
    }
    // A refreshed session is kept for the next start.
    LaunchedEffect(session.value) { session.value?.let { runCatching { SessionStore.saveAuthSession(it) } } }
    // Restarts whenever the top route or the signed-in account changes: the previous run, with
    // anything it launched in this scope, is cancelled and a new one starts for the new route.
    LaunchedEffect(route.value, session.value?.emailKey) {
        // An opened conversation shows its cached messages until the first load.
        if (route.value.conversationCacheKey().isNotEmpty()) {
            // With no session the account key is blank, so nothing is read: route Chat with id abc
            // gives the key chat:abc, but cachedMessages returns an empty list.
            activeMessages.value = cachedMessages(session.value?.accountCacheKey().orEmpty(), route.value.conversationCacheKey())
        }
        // The own identity keys are computed once per restart of this effect, from the session and
        // profile at that moment.
        updateDataOnIntervals(
            this, session, route, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends,
            client, currentProfile, cachedProfileSnapshot, buildOwnChatIdentityKeys(session.value, currentProfile.value), activeMessages,
            isBusy, errorMessage,
        )
    }

    // Closing the window exits the whole application; the window opens at 1100 by 780 dp.
    Window(onCloseRequest = ::exitApplication, title = "Hamamah Wave", state = rememberWindowState(width = 1100.dp, height = 780.dp)) {
        MaterialTheme(colorScheme = darkColorScheme()) {
            val current = route.value
            // Splash, Login and Signup count as signed out: there the drawer cannot be swiped open
            // and no top bar is drawn.
            val signedOut = current == AppRoute.Splash || current == AppRoute.Login || current == AppRoute.Signup
            ModalNavigationDrawer(
                drawerState = drawerState,
                gesturesEnabled = !signedOut,
                drawerContent = {
                    ModalDrawerSheet {
                        Column(Modifier.verticalScroll(rememberScrollState())) {
                            Column(Modifier.padding(20.dp)) {
                                val profile = currentProfile.value
                                // A blank full name shows the username; with no profile loaded the
                                // app title is shown instead.
                                Text(profile?.fullName?.ifBlank { profile.username } ?: "Hamamah Wave", style = MaterialTheme.typography.titleLarge)
                                Text(session.value?.email.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                                TextButton({
                                    // The drawer closes in its own coroutine while navigation
                                    // happens at once, so the new screen does not wait for the
                                    // drawer to finish closing.
                                    scope.launch { closeDrawer(drawerState) }
                                    navigateTo(scope, session, client, isBusy, allUsers, sentRequests, followingSet, followerCounts, myFriends, errorMessage, backStack, AppRoute.EditProfile)
                                }) { Text("Edit profile") }
                            }
                            // One item per DrawerDestination entry, in declaration order; none is
                            // ever marked selected, and each tap both closes the drawer and hands
                            // the entry to the drawer handler.
                            DrawerDestination.entries.forEach { destination ->
                                NavigationDrawerItem(
                                    label = { Text(destination.title) },
                                    icon = { Icon(destination.icon, contentDescription = null) },
                                    selected = false,
                                    onClick = {
                                        scope.launch { closeDrawer(drawerState) }
                                        onDrawerDestination(destination)
                                    },
                                    modifier = Modifier.padding(horizontal = 12.dp),
                                )
                            }
                        }
                    }
                },
            ) {
                // GroupFeed gets no top bar here; it receives onBack and draws its own header.
                Scaffold(
                    topBar = {
                        if (!signedOut && current !is AppRoute.GroupFeed) TopAppBar(
                            title = { Text(routeTitle(current)) },
                            navigationIcon = {
                                if (backStack.value.size > 1) {
                                    // With more than one route the navigation icon is Back and the
                                    // menu moves to the actions; at the root the menu takes its
                                    // place, so the drawer can always be opened.
                                    IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                                } else {
                                    IconButton({ scope.launch { drawerState.open() } }) { Icon(Icons.Default.Menu, contentDescription = "Menu") }
                                }
                            },
                            actions = {
                                if (backStack.value.size > 1) {
                                    IconButton({ scope.launch { drawerState.open() } }) { Icon(Icons.Default.Menu, contentDescription = "Menu") }
                                }
                            },
                        )
                    },
                ) { padding ->
                    val active = session.value
                    // Rebuilt only when the account's email key changes, and null while signed
                    // out; the feed, post, profile and relations screens check it before drawing.
                    val repository = remember(active?.emailKey) {
                        active?.let { FeedRepository(client, FeedRankingEngine(it.emailKey), it.emailKey, it.accountCacheKey()) }
                    }
                    // Without a loaded profile, a minimal UserProfile is made from the session's
                    // key and email, both blank while signed out.
                    val myUserProfile = currentProfile.value?.toUserProfile() ?: UserProfile(userId = active?.emailKey.orEmpty(), email = active?.email.orEmpty())
                    val openRoute: (AppRoute) -> Unit = {
                        navigateTo(scope, session, client, isBusy, allUsers, sentRequests, followingSet, followerCounts, myFriends, errorMessage, backStack, it)
                    }
                    // Group threads open GroupChat with the thread's chatId as the group id and
                    // keep its badge; all other threads open Chat.
                    val openThread: (RemoteChatThread) -> Unit = { thread ->
                        openRoute(if (thread.isGroup) AppRoute.GroupChat(thread.chatId, thread.peerName, thread.verifiedBadge) else AppRoute.Chat(thread.chatId, thread.peerName))
                    }
                    Column(Modifier.fillMaxSize().padding(padding)) {
                        // Form routes already show the error inside the form through FormStatus,
                        // so the banner is hidden on them to avoid showing it twice.
                        val formRoute = signedOut || current == AppRoute.Setup || current == AppRoute.EditProfile || current == AppRoute.CreateGroup
                        errorMessage.value?.takeIf { !formRoute }?.let {
                            // Tapping the banner clears the error.
                            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp).clickable { errorMessage.value = null })
                        }
                        when (current) {
                            AppRoute.Splash -> SplashScreen()
                            // Google sign-in clears the error first and sends a blank email as
                            // null; Forgot password trims the email and runs the reset in the
                            // composition scope.
                            AppRoute.Login -> LoginScreen(
                                isBusy.value, errorMessage.value, onLogin,
                                onGoogle = { email -> errorMessage.value = null; googleAuthLauncher.launch(email.ifBlank { null }) },
                                onForgotPassword = { email -> scope.launch { PasswordResetAction(client, email.trim(), isBusy, errorMessage).perform() } },
                                onCreateAccount = { errorMessage.value = null; backStack.value = backStack.value + AppRoute.Signup },
                            )
                            // Back from Signup sets the stack to Login alone rather than popping:
                            // from Login to Signup the stack is Login then Signup, and back leaves
                            // only Login.
                            AppRoute.Signup -> SignupScreen(isBusy.value, errorMessage.value, onSignup) {
                                errorMessage.value = null
                                backStack.value = listOf(AppRoute.Login)
                            }
                            // Setup and EditProfile share one form and one save action; only the
                            // title differs.
                            AppRoute.Setup -> ProfileFormScreen("Set up your profile", currentProfile.value, isBusy.value, errorMessage.value, onSaveProfile)
                            AppRoute.EditProfile -> ProfileFormScreen("Edit profile", currentProfile.value, isBusy.value, errorMessage.value, onSaveProfile)
                            is AppRoute.Feature -> FeatureScreen(current.title, current.description)
                            AppRoute.Main -> MainScreen(friendThreads.value, groupThreads.value, allUsers.value, active?.emailKey.orEmpty(), openThread, openRoute)
                            // Screens that need an account draw nothing while there is no session.
                            AppRoute.FindUsers -> if (active != null) FindUsersScreen(
                                client, active, currentProfile.value, allUsers.value, sentRequests, followingSet, followerCounts, myFriends.value,
                            ) { openRoute(AppRoute.Profile(it)) }
                            // After a request is handled, the shell data is reloaded in the
                            // background.
                            AppRoute.Requests -> if (active != null) RequestsScreen(client, active, errorMessage) {
                                refreshShellData(scope, session, client, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, currentProfile, cachedProfileSnapshot)
                            }
                            AppRoute.AllNotifications -> if (active != null) NotificationsScreen(client, active, errorMessage)
                            AppRoute.FriendsGroups -> FriendsGroupsScreen(
                                friendThreads.value, groupThreads.value, openThread, { openRoute(AppRoute.GroupFeed(it.chatId, it.peerName)) },
                            ) { openRoute(AppRoute.CreateGroup) }
                            AppRoute.CreateGroup -> CreateGroupScreen(isBusy.value, errorMessage.value) { name, description ->
                                val owner = active ?: return@CreateGroupScreen
                                // Waits for both the create and a full shell reload before going
                                // back, so the new group is already in the lists on return; isBusy
                                // is cleared in finally, whether or not it worked.
                                scope.launch {
                                    isBusy.value = true
                                    try {
                                        client.createGroup(owner.emailKey, owner.idToken, name, description)
                                        refreshShellDataNow(session, groups, friendThreads, groupThreads, allUsers, sentRequests, followingSet, followerCounts, myFriends, client, currentProfile, cachedProfileSnapshot)
                                        navigateBack(backStack)
                                    } catch (e: Exception) {
                                        errorMessage.value = e.message ?: "Could not create the group"
                                    } finally {
                                        isBusy.value = false
                                    }
                                }
                            }
                            is AppRoute.Chat, is AppRoute.GroupChat -> if (active != null) {
                                // Both chat routes share this branch; the second cast runs only
                                // for GroupChat, the one other type this branch matches.
                                val chatId = (current as? AppRoute.Chat)?.chatId ?: (current as AppRoute.GroupChat).groupId
                                // Thread details come from whichever list holds this chatId; with
                                // no thread found the header gets an empty last message, no photo
                                // and offline.
                                val thread = (friendThreads.value + groupThreads.value).firstOrNull { it.chatId == chatId }
                                val chatItem = ChatItemState(
                                    id = chatId, name = routeTitle(current), lastMessage = thread?.lastMessage.orEmpty(), time = "",
                                    imageUrl = thread?.photoUrl.orEmpty(), isOnline = thread?.isOnline ?: false, isGroup = current is AppRoute.GroupChat,
                                    verifiedBadge = (current as? AppRoute.GroupChat)?.verifiedBadge ?: thread?.verifiedBadge,
                                )
                                val ownKeys = buildOwnChatIdentityKeys(active, currentProfile.value)
                                // Rebuilt only when the own key set changes; it reads the profile,
                                // session, users and threads through their states.
                                val resolver = remember(ownKeys) { ResolveMessageActor(ownKeys, currentProfile, session, allUsers, friendThreads) }
                                // Each chat action runs in the composition scope and then reloads
                                // the conversation with forceRefresh, so the change shows; a
                                // failure in either the action or the reload becomes the banner
                                // text.
                                val chatAction: (suspend () -> Unit) -> Unit = { action ->
                                    scope.launch {
                                        try {
                                            action()
                                            loadConversationMessages(client, session, ownKeys, currentProfile, allUsers, friendThreads, activeMessages, groupThreads, groups, current, forceRefresh = true)
                                        } catch (e: Exception) {
                                            errorMessage.value = e.message ?: "The message could not be sent"
                                        }
                                    }
                                }
                                // The peer key is passed only for a one-to-one thread; a group
                                // thread or a thread not found passes null.
                                val onSend: (String, List<UploadedMediaAttachment>, ChatReplyContext?) -> Unit = { text, attachments, reply ->
                                    chatAction { sendChatMessage(client, active, currentProfile.value, chatId, text, attachments, reply, thread?.takeIf { !it.isGroup }?.peerKey) }
                                }
                                val onReact: (RemoteMessage, String?) -> Unit = { message, reaction ->
                                    chatAction { client.setMessageReaction(chatId, message.id, active.emailKey, reaction, active.idToken) }
                                }
                                // An edit sends a copy of the message with the new text and the
                                // current wall-clock time as editedAt.
                                val onEdit: (RemoteMessage, String) -> Unit = { message, text ->
                                    chatAction { client.editMessage(chatId, active.idToken, message.copy(text = text, editedAt = currentTimeMillis())) }
                                }
                                val onDelete: (RemoteMessage) -> Unit = { message -> chatAction { client.deleteMessage(chatId, message.id, active.idToken) } }
                                val onUserClick: (String) -> Unit = { openRoute(AppRoute.Profile(it)) }
                                CompositionLocalProvider(LocalMediaAttachmentController provides attachmentController) {
                                    if (current is AppRoute.GroupChat) {
                                        // A group chat's header shows the group's member count.
                                        val memberCount = groups.value.firstOrNull { it.groupId == chatId }?.memberCount ?: 0
                                        // A group not in the loaded list shows 0 members; a blank
                                        // photo URL is passed as null.
                                        GroupChatScreen(
                                            chatId, chatItem.name, memberCount, chatItem.imageUrl.ifBlank { null }, chatItem.verifiedBadge, "$memberCount members",
                                            activeMessages.value, active.emailKey, ownKeys, resolver, true, onSend, onReact, onEdit, onDelete, onBack, {}, onUserClick,
                                        )
                                    } else {
                                        ChattingScreen(chatItem, activeMessages.value, active.emailKey, ownKeys, resolver, true, onSend, onReact, onEdit, onDelete, onBack, onUserClick)
                                    }
                                }
                            }
                            // Feed and post screens need both a session and a repository; the
                            // controller is provided so code inside them can read it through
                            // LocalMediaAttachmentController.
                            AppRoute.WaveFeed -> if (active != null && repository != null) {
                                CompositionLocalProvider(LocalMediaAttachmentController provides attachmentController) {
                                    WaveFeedScreen(repository, active, myUserProfile, openRoute)
                                }
                            }
                            is AppRoute.CreatePost -> if (active != null && repository != null) {
                                CompositionLocalProvider(LocalMediaAttachmentController provides attachmentController) {
                                    CreatePostScreen(repository, myUserProfile, active.idToken, current.groupId, current.groupName, onBack)
                                }
                            }
                            is AppRoute.GroupFeed -> if (active != null) GroupFeedScreen(
                                current.groupId, current.groupName, repository, active.idToken, myUserProfile, active.emailKey, onBack,
                                onCreatePost = { id, name -> openRoute(AppRoute.CreatePost(id, name)) },
                                onOpenProfile = { openRoute(AppRoute.Profile(it)) },
                            )
                            is AppRoute.Profile -> if (repository != null) CompositionLocalProvider(LocalMediaAttachmentController provides attachmentController) {
                                // Profile needs only the repository, which exists only while there
                                // is a session.
                                ProfileScreen(
                                    current.userId, repository, client, session, currentProfile, cachedProfileSnapshot, sentRequests, followingSet,
                                    followerCounts, myFriends.value, openRoute,
                                )
                            }
                            is AppRoute.ProfileRelations -> if (active != null && repository != null) {
                                ProfileRelationsScreen(current.userId, current.relationKind, repository, active, allUsers.value, openRoute)
                            }
                            AppRoute.FadaBot -> FadaBotScreen()
                            AppRoute.AlfadaWeb -> AlfadaWebScreen()
                            is AppRoute.ServicePortal -> if (active != null) {
                                // The Ride kind has its own host screen; every other kind uses the
                                // generic portal screen.
                                if (current.kind == ServiceKind.Ride) RideHostScreen(client, active, myUserProfile) else ServicePortalScreen(current.kind, client, active)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The top bar's title of a route. */
internal fun routeTitle(route: AppRoute): String = when (route) {
    // Fixed routes map to fixed strings and routes carrying data take their title from it; any
    // route not listed falls back to its toString().
    AppRoute.Main -> "Chats"
    AppRoute.WaveFeed -> "Wave Feed"
    AppRoute.FadaBot -> "Miwanbot"
    AppRoute.AlfadaWeb -> "ALFADAWEB"
    AppRoute.Requests -> "Requests"
    AppRoute.AllNotifications -> "Notifications"
    AppRoute.FriendsGroups -> "Friends and groups"
    AppRoute.CreateGroup -> "Create group"
    AppRoute.FindUsers -> "Find People"
    AppRoute.EditProfile -> "Edit profile"
    AppRoute.Setup -> "Setup"
    is AppRoute.ServicePortal -> routeTitleOf(route.kind)
    is AppRoute.Feature -> route.title
    is AppRoute.Chat -> route.chatName
    is AppRoute.GroupChat -> route.groupName
    is AppRoute.GroupFeed -> route.groupName
    is AppRoute.CreatePost -> "Create post"
    is AppRoute.Profile -> "Profile"
    is AppRoute.ProfileRelations -> route.relationKind.name
    else -> route.toString()
}
