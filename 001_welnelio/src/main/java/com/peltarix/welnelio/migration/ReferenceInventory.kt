/*
 * Holds a fixed, read-only migration inventory as four lists built together when the object is
 * first accessed: feature domains grouping screen names with notes, platform adaptations listing
 * focus items and constraints per platform, ordered migration stages with goals and deliverables,
 * and outstanding dependencies as bare strings. There are no methods and no mutable state, so
 * callers read the properties directly. Every list comes from listOf, which keeps declaration
 * order and exposes a read-only List. Because the data is plain strings, nothing here checks it
 * against real screens or platforms.
 */
package com.peltarix.welnelio.migration

object ReferenceInventory {
    /**
     * Eight domains are declared. Screen entries are plain strings, not class references, so
     * renaming an activity does not update them. Some entries, such as "Drawer navigation" or
     * "Search", are descriptive labels rather than class names. Utilities is the largest group,
     * with twelve entries. The notes field is free text that nothing here parses.
     */
    val featureDomains = listOf(
        FeatureDomain(
            name = "Authentication",
            screens = listOf("Slpashactivity", "LoginActivity2", "SignupActivity", "SetupActivity"),
            notes = "Firebase Auth, Google sign-in, forgot password, persisted session, setup gate.",
        ),
        FeatureDomain(
            name = "Home and Navigation",
            screens = listOf("MainActivity", "Drawer navigation", "Search", "Active users", "Find users"),
            notes = "Drawer, search bar, active users rail, chat list, FAB new chat.",
        ),
        FeatureDomain(
            name = "Messaging",
            screens = listOf("ChatActivity", "ChattingActivity", "GroupChatActivity", "GroupFeedActivity"),
            notes = "1:1 chat, group chat, typing state, unread state, media handling.",
        ),
        FeatureDomain(
            name = "Social and Profile",
            screens = listOf("UserProfileActivity", "EditProfileActivity", "FriendsActivity", "RequestsActivity", "FindUsersActivity"),
            notes = "Profile management, social graph, friend requests, search results.",
        ),
        FeatureDomain(
            name = "Content",
            screens = listOf("BlogpostActivity", "AllStoriesActivity", "StoryViewerActivity", "CreateStoryActivity", "EditMediaStoryActivity"),
            notes = "Posts, stories, comments, reactions, media preview.",
        ),
        FeatureDomain(
            name = "Calls and Meetings",
            screens = listOf("IncomingCallActivity", "IncomingMeetActivity", "CallingActivity", "MeetingRoomActivity", "WebRTCCall"),
            notes = "WebRTC, call routing, meeting flows, lock-screen handling.",
        ),
        FeatureDomain(
            name = "Utilities",
            screens = listOf(
                "BrowserActivity",
                "TranslateActivity",
                "AlfadaMapActivity",
                "AlfadaPayActivity",
                "AlfadaMealsActivity",
                "AlfadaCourierActivity",
                "AlfadaAdsActivity",
                "ALfadaJobActivity",
                "AlfadaLensActivity",
                "AlfadawebActivity",
                "AlfadamailActivity",
                "FadabotActivity",
            ),
            notes = "App ecosystem services, browser, assistant, business and utility modules.",
        ),
        FeatureDomain(
            name = "System and Settings",
            screens = listOf("SettingsActivity", "HistoryActivity", "LogoutActivity", "AllNotificationActivity", "NotificationRouterActivity"),
            notes = "Preferences, history, notification handling, logout, update checks.",
        ),
    )

    /**
     * Each platform appears once, but nothing enforces that. A lookup by platform string must
     * match the exact spelling and case, for example "iOS" and not "ios". Nothing in this code
     * pairs the focus and constraints lists by index. Their lengths happen to differ, for example
     * three focus items against two constraints for Android.
     */
    val platformAdaptations = listOf(
        PlatformAdaptation(
            platform = "Android",
            focus = listOf("Preserve XML UI", "Keep current navigation", "Keep Firebase behavior"),
            constraints = listOf("Do not replace the reference app early", "Avoid changing user flows"),
        ),
        PlatformAdaptation(
            platform = "Web",
            focus = listOf("Responsive layout", "Browser-safe navigation", "SEO-friendly public pages where needed"),
            constraints = listOf("Avoid Android-only gestures", "Handle keyboard and focus carefully"),
        ),
        PlatformAdaptation(
            platform = "Desktop",
            focus = listOf("Resizable layout", "Keyboard shortcuts", "Multi-window support"),
            constraints = listOf("Mouse and keyboard-first interaction", "Window sizing must adapt"),
        ),
        PlatformAdaptation(
            platform = "iOS",
            focus = listOf("Native navigation", "Gestures", "Apple ecosystem integrations"),
            constraints = listOf("Need native host project", "Use iOS-safe back behavior and input patterns"),
        ),
    )

    /**
     * List order is the intended sequence: Shared Core first, then Web, Desktop and iOS. Code
     * reading by index gets the shared core at index 0. Three stage names match platform strings
     * in platformAdaptations exactly. Android has no stage, and Shared Core has no adaptation, so
     * a join on name finds three matches, not four.
     */
    val migrationStages = listOf(
        MigrationStage(
            name = "Shared Core",
            goal = "Move reusable business logic, data models, routes, and repositories into KMP-safe code.",
            deliverables = listOf("Feature catalog", "Auth/session contracts", "Firebase repository interfaces", "Route model"),
        ),
        MigrationStage(
            name = "Web",
            goal = "Reach feature parity for the highest-traffic flows first.",
            deliverables = listOf("Auth screens", "Home screen", "Profile flow", "Chat flow"),
        ),
        MigrationStage(
            name = "Desktop",
            goal = "Add desktop-specific ergonomics without changing product behavior.",
            deliverables = listOf("Resizable navigation", "Shortcuts", "Window management"),
        ),
        MigrationStage(
            name = "iOS",
            goal = "Introduce a native iOS host app that consumes the shared core.",
            deliverables = listOf("iOS launcher", "Shared auth", "Shared routing", "Native screen shell"),
        ),
    )

    /**
     * These six strings carry no field linking them to a stage or platform. Any grouping with
     * migrationStages depends on matching the text alone.
     */
    val missingDependencies = listOf(
        "iOS host application project",
        "Shared repository interfaces wired into every UI target",
        "Apple-specific auth and push notification bridges",
        "Web and desktop screen parity for the long-tail feature set",
        "Device/media picker abstraction for non-Android targets",
        "Platform-specific permissions and notification handling on iOS",
    )
}
