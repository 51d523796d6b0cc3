/*
 * Exposes the app's remote operations as suspend functions for coroutine callers: sign-in and
 * session refresh, profiles, friend requests and follows, groups, chats, notifications, posts,
 * stories, comments, mail, meeting history, videos and named function calls. Each method moves its
 * work onto Dispatchers.IO with withContext and delegates to a matching top-level Task function,
 * so the work runs on the IO pool while the caller suspends until it finishes. The class holds no
 * fields, and every call receives what it needs as arguments, usually including a nullable
 * idToken. A few tasks receive the client itself, and loadGroupThreads chains two steps in
 * sequence.
 */
package com.peltarix.welnelio.composeapp.network

import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemoteEmailEntry
import com.peltarix.welnelio.composeapp.model.RemoteFriendRequest
import com.peltarix.welnelio.composeapp.model.RemoteGroup
import com.peltarix.welnelio.composeapp.model.RemoteInternalNotification
import com.peltarix.welnelio.composeapp.model.RemoteMeetingHistoryEntry
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteStory
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.RemoteVideoEntry
import com.peltarix.welnelio.composeapp.model.UserProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Has no constructor parameters or properties, so calls never depend on one another through the
 * instance; any ordering between them lies with the caller.
 */
class FirebaseRestClient {
    /**
     * withContext rethrows anything the task throws to the suspended caller, and cancelling the
     * caller cancels the block; this holds for every method in the class.
     */
    suspend fun signIn(email: String, password: String): AuthSession = withContext(Dispatchers.IO) {
        signInTask(email, password)
    }

    suspend fun signUp(email: String, password: String): AuthSession = withContext(Dispatchers.IO) {
        signUpTask(email, password)
    }

    suspend fun signInWithGoogleIdToken(idToken: String): AuthSession = withContext(Dispatchers.IO) {
        signInWithGoogleIdTokenTask(idToken)
    }

    /**
     * With the declared Unit return type, Kotlin coerces the lambda's result to Unit, so whatever
     * the task returns is discarded; every other method declared as Unit behaves the same way.
     */
    suspend fun sendPasswordReset(email: String): Unit = withContext(Dispatchers.IO) {
        sendPasswordResetTask(email)
    }

    suspend fun loadUsers(idToken: String?): List<RemoteUser> = withContext(Dispatchers.IO) {
        loadUsersTask(idToken)
    }

    suspend fun loadGroups(idToken: String?): List<RemoteGroup> = withContext(Dispatchers.IO) {
        loadGroupsTask(idToken)
    }

    suspend fun loadFriendRequests(meKey: String, idToken: String?): List<RemoteFriendRequest> = withContext(Dispatchers.IO) {
        loadFriendRequestsTask(meKey, idToken)
    }

    suspend fun markFriendRequestsSeen(meKey: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        markFriendRequestsSeenTask(meKey, idToken)
    }

    /**
     * The task receives request, idToken, meKey, an order that differs from this method's own
     * parameters, so a change to either signature must keep this mapping.
     */
    suspend fun deleteFriendRequest(meKey: String, request: RemoteFriendRequest, idToken: String?): Unit = withContext(Dispatchers.IO) {
        deleteFriendRequestTask(request, idToken, meKey)
    }

    suspend fun acceptFriendRequest(meKey: String, request: RemoteFriendRequest, idToken: String?): Unit = withContext(Dispatchers.IO) {
        // Inside the withContext lambda the receiver this is the CoroutineScope, so the label
        // this@FirebaseRestClient is needed to hand the task the client instance itself; the other
        // accept methods and loadFriendThreads rely on the same label.
        acceptFriendRequestTask(request, meKey, idToken, this@FirebaseRestClient)
    }

    suspend fun acceptFollowInvitation(meKey: String, request: RemoteFriendRequest, idToken: String?): Unit = withContext(Dispatchers.IO) {
        acceptFollowInvitationTask(request, meKey, idToken, this@FirebaseRestClient)
    }

    suspend fun acceptGroupInvitation(meKey: String, request: RemoteFriendRequest, idToken: String?): Unit = withContext(Dispatchers.IO) {
        acceptGroupInvitationTask(request, meKey, idToken, this@FirebaseRestClient)
    }

    /**
     * Unlike sendFriendRequest, which takes a RemoteUser, the sender here is a UserProfile, and
     * all six arguments reach the task in their declared order.
     */
    suspend fun sendGroupInvitation(meKey: String, senderProfile: UserProfile, friendKey: String, groupId: String, groupName: String, idToken: String?): Unit =
        withContext(Dispatchers.IO) {
            sendGroupInvitationTask(meKey, senderProfile, friendKey, groupId, groupName, idToken)
        }

    suspend fun joinGroup(groupId: String, meKey: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        joinGroupTask(groupId, meKey, idToken)
    }

    suspend fun loadGroupMembers(groupId: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        loadGroupMembersTask(groupId, idToken)
    }

    suspend fun loadFriendThreads(meKey: String, idToken: String?): List<RemoteChatThread> = withContext(Dispatchers.IO) {
        loadFriendThreadsTask(meKey, idToken, this@FirebaseRestClient)
    }

    suspend fun loadMessages(chatId: String, idToken: String?): List<RemoteMessage> = withContext(Dispatchers.IO) {
        loadMessagesTask(chatId, idToken)
    }

    /**
     * The message goes to the task first, ahead of chatId and idToken; editMessage below uses the
     * same reordering.
     */
    suspend fun sendMessage(chatId: String, idToken: String?, message: RemoteMessage): Unit = withContext(Dispatchers.IO) {
        sendMessageTask(message, chatId, idToken)
    }

    suspend fun editMessage(chatId: String, idToken: String?, message: RemoteMessage): Unit = withContext(Dispatchers.IO) {
        editMessageTask(message, chatId, idToken)
    }

    /**
     * Taking a Collection lets callers pass a list or a set of recipient keys unchanged.
     */
    suspend fun raiseUnreadCounts(chatId: String, recipientKeys: Collection<String>, idToken: String?): Unit = withContext(Dispatchers.IO) {
        raiseUnreadCountsTask(chatId, recipientKeys, idToken)
    }

    suspend fun markMessagesRead(chatId: String, meKey: String, messageIds: List<String>, idToken: String?): Unit = withContext(Dispatchers.IO) {
        markMessagesReadTask(chatId, meKey, messageIds, idToken)
    }

    suspend fun deleteMessage(chatId: String, messageId: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        deleteMessageTask(chatId, messageId, idToken)
    }

    suspend fun setMessageReaction(chatId: String, messageId: String, meKey: String, reaction: String?, idToken: String?): Unit = withContext(Dispatchers.IO) {
        setMessageReactionTask(chatId, messageId, meKey, reaction, idToken)
    }

    suspend fun loadInternalNotifications(meKey: String, idToken: String?): List<RemoteInternalNotification> = withContext(Dispatchers.IO) {
        loadInternalNotificationsTask(meKey, idToken)
    }

    suspend fun markInternalNotificationsRead(meKey: String, notificationIds: List<String>, idToken: String?): Unit = withContext(Dispatchers.IO) {
        markInternalNotificationsReadTask(meKey, notificationIds, idToken)
    }

    suspend fun deleteInternalNotification(meKey: String, notificationId: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        deleteInternalNotificationTask(meKey, notificationId, idToken)
    }

    suspend fun loadUser(emailKey: String, idToken: String?): RemoteUser? = withContext(Dispatchers.IO) {
        loadUserTask(emailKey, idToken)
    }

    suspend fun saveProfile(emailKey: String, idToken: String?, profile: RemoteUser): Unit = withContext(Dispatchers.IO) {
        saveProfileTask(emailKey, idToken, profile)
    }

    suspend fun createGroup(meKey: String, idToken: String?, name: String, description: String): RemoteGroup = withContext(Dispatchers.IO) {
        createGroupTask(meKey, idToken, name, description)
    }

    suspend fun loadGlobalPosts(idToken: String?, limit: Int = FEED_GLOBAL_LIMIT): List<RemotePost> = withContext(Dispatchers.IO) {
        loadGlobalPostsTask(idToken, limit)
    }

    /**
     * limit has a default but idToken after it does not, so a caller that omits limit must name
     * idToken, as in loadOlderGlobalPosts(ts, idToken = token). The task receives idToken first,
     * then beforeTimestamp, then limit.
     */
    suspend fun loadOlderGlobalPosts(beforeTimestamp: Long, limit: Int = FEED_DISCOVERY_LIMIT, idToken: String?): List<RemotePost> = withContext(Dispatchers.IO) {
        loadOlderGlobalPostsTask(idToken, beforeTimestamp, limit)
    }

    /**
     * The default of 60 is applied in this signature, so the task always receives an explicit
     * limit even when the caller gives none.
     */
    suspend fun loadUserPosts(userKey: String, idToken: String?, limit: Int = 60): List<RemotePost> = withContext(Dispatchers.IO) {
        loadUserPostsTask(userKey, idToken, limit)
    }

    /**
     * The set of friend keys and the per-friend limit are forwarded as they are; an empty set
     * still reaches the task, unlike the guard in loadGroupThreads.
     */
    suspend fun loadFriendPosts(friendKeys: Set<String>, idToken: String?, limitPerFriend: Int = FEED_FRIEND_LIMIT): List<RemotePost> = withContext(Dispatchers.IO) {
        loadFriendPostsTask(friendKeys, idToken, limitPerFriend)
    }

    suspend fun loadAdminPosts(idToken: String?, limit: Int = FEED_ADMIN_LIMIT): List<RemotePost> = withContext(Dispatchers.IO) {
        loadAdminPostsTask(idToken, limit)
    }

    suspend fun loadGroupPosts(groupIds: Set<String>, idToken: String?, limitPerGroup: Int = FEED_GROUP_LIMIT): List<RemotePost> = withContext(Dispatchers.IO) {
        loadGroupPostsTask(groupIds, idToken, limitPerGroup)
    }

    suspend fun loadGroupThreads(meKey: String, idToken: String?): List<RemoteChatThread> = withContext(Dispatchers.IO) {
        // getJoinedGroups is itself a suspend call wrapping withContext(Dispatchers.IO). Called
        // here, it stays on the same dispatcher and completes before any thread is fetched.
        val joinedGroupIds = getJoinedGroups(meKey, idToken)
        // An empty set returns an empty list at once, so groupThreadsTask is only ever called with
        // at least one group id.
        if (joinedGroupIds.isEmpty()) return@withContext emptyList()
        // coroutineScope opens a child scope that returns only after every coroutine launched
        // inside it has finished, and a failure in one of them cancels the others before the error
        // reaches the caller.
        coroutineScope {
            groupThreadsTask(joinedGroupIds, meKey, idToken)
        }
    }

    /**
     * The refreshed session is whatever the task returns; the session passed in is not modified by
     * this method, so callers must use the returned value.
     */
    suspend fun refreshSession(session: AuthSession): AuthSession = withContext(Dispatchers.IO) {
        refreshSessionTask(session)
    }

    suspend fun createPost(emailKey: String, idToken: String?, post: RemotePost): Unit = withContext(Dispatchers.IO) {
        createPostTask(emailKey, idToken, post)
    }

    suspend fun createStory(emailKey: String, idToken: String?, story: RemoteStory): Unit = withContext(Dispatchers.IO) {
        createStoryTask(emailKey, idToken, story)
    }

    /**
     * The task takes groupId before postOwnerKey, the reverse of this signature. Both are String?,
     * so the compiler would not flag the two being exchanged, and a change here must keep the
     * order by hand.
     */
    suspend fun loadComments(postId: String, postOwnerKey: String?, groupId: String?, idToken: String?): List<RemoteComment> = withContext(Dispatchers.IO) {
        loadCommentsTask(postId, groupId, postOwnerKey, idToken)
    }

    suspend fun addComment(comment: RemoteComment, idToken: String?): Unit = withContext(Dispatchers.IO) {
        addCommentTask(comment, idToken)
    }

    suspend fun toggleCommentReaction(comment: RemoteComment, meKey: String, reaction: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        toggleCommentReactionTask(comment, meKey, reaction, idToken)
    }

    suspend fun getFriends(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        getFriendsTask(meKey, idToken)
    }

    suspend fun getFollowers(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        getFollowersTask(meKey, idToken)
    }

    suspend fun getFollowing(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        getFollowingTask(meKey, idToken)
    }

    suspend fun getSentRequests(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        getSentRequestsTask(meKey, idToken)
    }

    suspend fun getFollowerCount(meKey: String, idToken: String?): Int = withContext(Dispatchers.IO) {
        getFollowerCountTask(meKey, idToken)
    }

    suspend fun getFriendList(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        getFriendListTask(meKey, idToken)
    }

    /**
     * The task receives meKey, senderProfile, targetKey, so the sender's profile moves ahead of
     * the target key compared with this signature.
     */
    suspend fun sendFriendRequest(meKey: String, targetKey: String, senderProfile: RemoteUser, idToken: String?): Unit = withContext(Dispatchers.IO) {
        sendFriendRequestTask(meKey, senderProfile, targetKey, idToken)
    }

    suspend fun cancelFriendRequest(meKey: String, targetKey: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        cancelFriendRequestTask(meKey, targetKey, idToken)
    }

    suspend fun followUser(meKey: String, targetKey: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        followUserTask(meKey, targetKey, idToken)
    }

    suspend fun unfollowUser(meKey: String, targetKey: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        unfollowUserTask(meKey, targetKey, idToken)
    }

    /**
     * loadGroupThreads calls this method first, so a change to its result shape affects group
     * threads as well as direct callers.
     */
    suspend fun getJoinedGroups(meKey: String, idToken: String?): Set<String> = withContext(Dispatchers.IO) {
        getJoinedGroupsTask(meKey, idToken)
    }

    suspend fun loadStories(meKey: String, idToken: String?): List<RemoteStory> = withContext(Dispatchers.IO) {
        loadStoriesTask(meKey, idToken)
    }

    suspend fun loadMailFolder(meKey: String, folder: String, idToken: String?): List<RemoteEmailEntry> = withContext(Dispatchers.IO) {
        loadMailFolderTask(meKey, folder, idToken)
    }

    suspend fun loadMeetHistory(meKey: String, idToken: String?): List<RemoteMeetingHistoryEntry> = withContext(Dispatchers.IO) {
        loadMeetHistoryTask(meKey, idToken)
    }

    suspend fun loadAlfidyuVideos(idToken: String?): List<RemoteVideoEntry> = withContext(Dispatchers.IO) {
        loadAlfidyuVideosTask(idToken)
    }

    /**
     * A null from the task is returned unchanged, so callers must handle the case where no post is
     * found.
     */
    suspend fun getLatestGlobalPost(idToken: String?): RemotePost? = withContext(Dispatchers.IO) {
        getLatestGlobalPostTask(idToken)
    }

    /**
     * The task takes storyUserId, storyId, meKey, while this method lists meKey first. All three
     * are plain Strings, so a mismatch would compile silently.
     */
    suspend fun markStoryAsSeen(meKey: String, storyUserId: String, storyId: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        markStoryAsSeenTask(storyUserId, storyId, meKey, idToken)
    }

    /**
     * The whole RemotePost is forwarded rather than an id, leaving the task to read whatever
     * fields it needs from the post.
     */
    suspend fun togglePostReaction(post: RemotePost, meKey: String, reaction: String, idToken: String?): Unit = withContext(Dispatchers.IO) {
        togglePostReactionTask(post, meKey, reaction, idToken)
    }

    suspend fun incrementPostShareCount(post: RemotePost, idToken: String?): Unit = withContext(Dispatchers.IO) {
        incrementPostShareCountTask(post, idToken)
    }

    /**
     * This is the only method whose idToken defaults to null, so it can be called with just a
     * function name and body. The body string is passed through untouched, and the task's String
     * reply is returned as is.
     */
    suspend fun callFunction(functionName: String, body: String, idToken: String? = null): String = withContext(Dispatchers.IO) {
        callFunctionTask(functionName, body, idToken)
    }
}
