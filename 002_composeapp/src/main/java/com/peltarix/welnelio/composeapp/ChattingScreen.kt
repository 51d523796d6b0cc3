/*
 * Shows a single chat by handing its state to GroupChatScreen with the fixed value 2. A blank name
 * falls back to "Chat", a blank image URL becomes null, and the typing and online flags become one
 * status line. Messages, keys and callbacks pass through unchanged.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.Composable
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment

@Composable
fun ChattingScreen(
    chatItem: ChatItemState,
    messages: List<RemoteMessage> = emptyList(),
    myKey: String? = null,
    myKeyCandidates: Set<String> = emptySet(),
    senderResolver: (RemoteMessage) -> ChatActorInfo? = { null },
    isDarkTheme: Boolean,
    onSendMessage: (String, List<UploadedMediaAttachment>, ChatReplyContext?) -> Unit = { _, _, _ -> },
    onReactToMessage: (RemoteMessage, String?) -> Unit = { _, _ -> },
    onEditMessage: (RemoteMessage, String) -> Unit = { _, _ -> },
    onDeleteMessage: (RemoteMessage) -> Unit = {},
    onBack: () -> Unit,
    onUserClick: (String) -> Unit = {}
) {
    // Arguments are positional, so their order must match GroupChatScreen's parameters. The empty
    // lambda before onUserClick makes that action a no-op from this screen.
    GroupChatScreen(
        chatItem.id,
        chatItem.name.ifBlank { "Chat" },
        2,
        chatItem.imageUrl.ifBlank { null },
        chatItem.verifiedBadge,
        when {
            // Typing is checked first, so when both flags are true the status reads "Typing..."
            // rather than "Online".
            chatItem.isTyping -> "Typing..."
            chatItem.isOnline -> "Online"
            else -> "Offline"
        },
        messages,
        myKey,
        myKeyCandidates,
        senderResolver,
        isDarkTheme,
        onSendMessage,
        onReactToMessage,
        onEditMessage,
        onDeleteMessage,
        onBack,
        {},
        onUserClick
    )
}
