/*
 * Keeps a fixed, in-code reference of screen names for migration work, held as two read-only lists
 * on a singleton object. screenGroups sorts the names into eight feature areas, each with a
 * summary and three notes. workflowSteps links names into flows through entry and exit lists. The
 * two lists share nothing but the name strings, so they stay consistent only while every name in a
 * step is spelled exactly as in some group. Both lists are built once, on first access to the
 * object, and are never reassigned.
 */
package com.peltarix.welnelio.migration

/**
 * As a Kotlin object this is one shared instance whose properties are initialized together the
 * first time any member is read. No setup call or call order is needed before reading screenGroups
 * or workflowSteps, and both are val, so callers cannot swap the lists.
 */
object AndroidReferenceCatalog {
    /**
     * Groups keep their declaration order, and each activities entry is a bare string, so the
     * compiler never checks it against a real class. Renaming a screen means editing it here and
     * in workflowSteps by hand. A name may sit in more than one group: FriendsActivity is under
     * Home and Drawer and under Profile and Social, and SelectUsersActivity is under Messaging and
     * under System and Notifications. The 70 entries therefore hold 68 distinct names, and a
     * name-to-group map built from this list must allow two groups per key or keep only one.
     * Equality lookups are case-sensitive, so ALfadaRideActivity would not match
     * AlfadaRideActivity.
     */
    val screenGroups = listOf(
        AndroidScreenGroup(
            name = "Identity",
            summary = "Authentication, onboarding, and account setup.",
            activities = listOf(
                "Slpashactivity",
                "LoginActivity2",
                "SignupActivity",
                "SetupActivity",
                "DialogForgot",
            ),
            workflowNotes = listOf(
                "Splash checks saved session and first-launch state.",
                "Signup precedes setup on first launch.",
                "Setup is forced when the user node exists but profile data is incomplete.",
            ),
        ),
        AndroidScreenGroup(
            name = "Home and Drawer",
            summary = "Main app shell, drawer, active users, and chat feed.",
            activities = listOf(
                "MainActivity",
                "drawer_hader",
                "SearchResultsActivity",
                "FindUsersActivity",
                "FriendsActivity",
                "RequestsActivity",
            ),
            workflowNotes = listOf(
                "Hamburger drawer is the primary cross-feature navigation surface.",
                "Search, active users, and chat list are all visible from the main screen.",
                "Theme toggle is part of the drawer header.",
            ),
        ),
        AndroidScreenGroup(
            name = "Messaging",
            summary = "1:1 chats, group chats, unread state, and media sharing.",
            activities = listOf(
                "ChatActivity",
                "ChattingActivity",
                "GroupChatActivity",
                "GroupFeedActivity",
                "SelectUsersActivity",
                "FriendsGroupListActivity",
                "GroupsActivity",
                "data.CreateGroupActivity",
            ),
            workflowNotes = listOf(
                "Open chat from list or active users.",
                "Groups support creation, feed, and chat variants.",
                "Unread counts and typing state are persisted in Firebase.",
            ),
        ),
        AndroidScreenGroup(
            name = "Content",
            summary = "Posts, stories, comments, reactions, and media preview.",
            activities = listOf(
                "AddBlogsActivity",
                "BlogpostActivity",
                "CommentsActivity",
                "EditPostActivity",
                "PostDetailActivity",
                "AllStoriesActivity",
                "StoryViewerActivity",
                "CreateStoryActivity",
                "EditMediaStoryActivity",
                "MediaPreviewActivity",
                "FullscreenMediaActivity",
                "FullscreenViewActivity",
                "activity_video_playback_new",
            ),
            workflowNotes = listOf(
                "Blog feed uses the same drawer/navigation shell.",
                "Stories and post detail screens are media heavy.",
                "Media preview and fullscreen flows are separate screens, not dialogs.",
            ),
        ),
        AndroidScreenGroup(
            name = "Profile and Social",
            summary = "Profile view, editing, verification badges, friends, requests, and history.",
            activities = listOf(
                "UserProfileActivity",
                "EditProfileActivity",
                "finalprofileActivity",
                "FriendsActivity",
                "FriendRequestActivity",
                "HistoryActivity",
                "AllNotificationActivity",
            ),
            workflowNotes = listOf(
                "Profile header is reused in multiple screens.",
                "Verification badge states are driven by user data and time-limited validity.",
                "Friend request and notification badges are live Firebase-backed counts.",
            ),
        ),
        AndroidScreenGroup(
            name = "Utilities and Services",
            summary = "Assistant, mail, browser, map, pay, ride, meals, courier, ads, jobs, lens, store, translate.",
            activities = listOf(
                "TalkingBotActivity",
                "FadabotActivity",
                "BotHistoryActivity",
                "BotSettingsActivity",
                "AlfadamailActivity",
                "ComposeEmailActivity",
                "EmailDetailActivity",
                "AlfadawebActivity",
                "BrowserActivity",
                "AlfadaLensActivity",
                "AlfadaMapActivity",
                "AlfadaPayActivity",
                "ALfadaRideActivity",
                "AlfadaMealsActivity",
                "AlfadaCourierActivity",
                "AlfadaAdsActivity",
                "ALfadaJobActivity",
                "FadastoreActivity2",
                "TranslateActivity",
            ),
            workflowNotes = listOf(
                "Most utility modules reuse the same drawer and theme system.",
                "Browser and mail have their own dedicated subflows.",
                "These are independent screens but still part of the same ecosystem.",
            ),
        ),
        AndroidScreenGroup(
            name = "Calls and Meetings",
            summary = "Voice/video call entry, incoming call handling, and meeting rooms.",
            activities = listOf(
                "IncomingCallActivity",
                "IncomingMeetActivity",
                "CallingActivity",
                "MeetingRoomActivity",
                "WebRTCCall",
                "AlfadaMeetActivity",
            ),
            workflowNotes = listOf(
                "Incoming routes are exported and can be deep-linked.",
                "Foreground/lockscreen handling is required for call UX.",
                "Meeting and call logic is separate from chat screens.",
            ),
        ),
        AndroidScreenGroup(
            name = "System and Notifications",
            summary = "Settings, logout, update flow, router, and FCM integration.",
            activities = listOf(
                "SettingsActivity",
                "LogoutActivity",
                "NotificationRouterActivity",
                "MyFirebaseMessagingService",
                "ShareDispatcherActivity",
                "SelectUsersActivity",
            ),
            workflowNotes = listOf(
                "Notification router resolves OPEN_CHAT intents.",
                "Settings also acts as a system-level control panel.",
                "Share dispatch accepts text, image, and video payloads.",
            ),
        ),
    )

    /**
     * Steps chain only through matching names. First Launch exits to SignupActivity and
     * LoginActivity2, which are the entries of New Account and Existing Account, and Existing
     * Account exits to MainActivity, the entry of Primary Navigation. SetupActivity is an exit but
     * the entry of no step, so a walk from First Launch through signup stops there. No exit leads
     * into Content Creation or Calls and Media, so those act as separate starting points. Every
     * entry and exit name below also appears in screenGroups as written, which lets each step's
     * screens be resolved to a feature area. A step with a new name breaks that unless the name is
     * added to a group too.
     */
    val workflowSteps = listOf(
        AndroidWorkflowStep(
            name = "First Launch",
            entryScreens = listOf("Slpashactivity"),
            exitScreens = listOf("SignupActivity", "LoginActivity2"),
            notes = "The app should show signup on first launch and login on later launches if no session exists.",
        ),
        AndroidWorkflowStep(
            name = "New Account",
            entryScreens = listOf("SignupActivity"),
            exitScreens = listOf("SetupActivity"),
            notes = "Signup creates auth state, then setup collects the profile details.",
        ),
        AndroidWorkflowStep(
            name = "Existing Account",
            entryScreens = listOf("LoginActivity2"),
            exitScreens = listOf("MainActivity", "SetupActivity"),
            notes = "Login lands in main if profile is complete, otherwise setup.",
        ),
        AndroidWorkflowStep(
            name = "Primary Navigation",
            entryScreens = listOf("MainActivity"),
            exitScreens = listOf(
                "ChatActivity",
                "ChattingActivity",
                "GroupChatActivity",
                "GroupFeedActivity",
                "FindUsersActivity",
                "UserProfileActivity",
                "SettingsActivity",
            ),
            notes = "Drawer is the cross-feature navigation anchor; FAB and search are local accelerators.",
        ),
        AndroidWorkflowStep(
            name = "Content Creation",
            entryScreens = listOf(
                "AddBlogsActivity",
                "CreateStoryActivity",
                "ComposeEmailActivity",
                "EditPostActivity",
            ),
            exitScreens = listOf(
                "BlogpostActivity",
                "StoryViewerActivity",
                "EmailDetailActivity",
            ),
            notes = "Creation flows feed back into feed/detail screens.",
        ),
        AndroidWorkflowStep(
            name = "Calls and Media",
            entryScreens = listOf(
                "IncomingCallActivity",
                "IncomingMeetActivity",
                "WebRTCCall",
                "MeetingRoomActivity",
            ),
            exitScreens = listOf("ChattingActivity", "AlfadaMeetActivity"),
            notes = "Call and meeting screens must preserve lock-screen and PiP behavior on Android; web/desktop/iOS need best-effort equivalents.",
        ),
    )
}
