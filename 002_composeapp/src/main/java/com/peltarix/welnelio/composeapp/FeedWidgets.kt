package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.peltarix.welnelio.composeapp.model.RemoteComment
import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.UserProfile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The app's top bar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HwTopAppBar(title: @Composable () -> Unit, navigationIcon: @Composable () -> Unit = {}, actions: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {}) {
    TopAppBar(title = title, navigationIcon = navigationIcon, actions = actions)
}

/** A round avatar: the picture at photoUrl, else the label's first letter on brush. */
@Composable
fun AvatarCircle(photoUrl: String?, fallbackLabel: String, size: Dp, brush: Brush) {
    val bitmap by rememberRemoteBitmap(photoUrl?.takeIf { it.isNotBlank() })
    Box(Modifier.size(size).clip(CircleShape).background(brush), contentAlignment = Alignment.Center) {
        bitmap?.let { Image(it, contentDescription = fallbackLabel, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
            ?: Text(fallbackLabel.take(1).uppercase(), color = Color.Black, fontWeight = FontWeight.Bold, fontSize = (size.value / 2.4f).sp)
    }
}

internal val avatarBrush = Brush.linearGradient(listOf(NeonCyan, NeonPurple))

/** The colours a post's background style (its index) paints a text-only post with. */
internal val postBackgrounds = listOf(Color(0xFF5B2A86), Color(0xFF0F766E), Color(0xFFB45309), Color(0xFF1D4ED8), Color(0xFFBE123C))

internal fun timeLabel(timestamp: Long): String =
    if (timestamp <= 0L) "" else SimpleDateFormat("d MMM HH:mm", Locale.US).format(Date(timestamp))

/**
 * One post: author, text (on its background when it has no media), media, counts and the
 * react, comment and share actions. A chosen reaction goes to onReactionSelected when one is given;
 * else the card sends it at once and shows it through onReactionUpdated.
 */
@Composable
fun PostCard(
    post: RemotePost,
    meKey: String,
    isDarkTheme: Boolean,
    scope: CoroutineScope,
    repository: FeedRepository?,
    idToken: String?,
    friendKeys: Set<String>,
    onCommentClick: (RemotePost) -> Unit,
    onShareClick: (RemotePost) -> Unit,
    onReactionsClick: (RemotePost) -> Unit,
    onReactionUpdated: (RemotePost) -> Unit = {},
    onAuthorClick: (String) -> Unit = {},
    extraActions: @Composable () -> Unit = {},
    onReactionSelected: ((String) -> Unit)? = null,
) {
    var picking by remember { mutableStateOf(false) }
    val textColor = if (isDarkTheme) Color.White else LightText
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = if (isDarkTheme) DarkCard else LightCard)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { onAuthorClick(post.userId) }) {
                AvatarCircle(post.authorImage, post.authorName.ifBlank { post.userId }, 40.dp, avatarBrush)
                Column(Modifier.padding(start = 10.dp)) {
                    Text(post.authorName.ifBlank { post.userId } + (post.authorVerifiedBadge?.let { " ✔" } ?: ""), color = textColor, fontWeight = FontWeight.Bold)
                    Text(
                        listOfNotNull(timeLabel(post.timestamp), post.privacy, "friend".takeIf { post.userId in friendKeys }, post.groupId?.let { "group" }).joinToString(" · "),
                        color = SoftText, fontSize = 12.sp,
                    )
                }
            }
            val background = postBackgrounds.getOrNull(post.backgroundStyle)?.takeIf { post.mediaUrls.isEmpty() }
            if (background != null) {
                Box(Modifier.fillMaxWidth().heightIn(min = 140.dp).clip(RoundedCornerShape(12.dp)).background(background).padding(20.dp), contentAlignment = Alignment.Center) {
                    Text(post.content, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            } else if (post.content.isNotBlank()) {
                Text(post.content, color = textColor)
            }
            post.sharedPostContent?.let { Text("↪ ${post.sharedFromName.orEmpty()}: $it", color = SoftText) }
            post.mediaUrls.forEachIndexed { index, url ->
                val bitmap by rememberRemoteBitmap(post.thumbnailUrls.getOrNull(index) ?: url)
                Box(Modifier.fillMaxWidth().height(240.dp).clip(RoundedCornerShape(12.dp)).background(Color.Black), contentAlignment = Alignment.Center) {
                    if (post.mediaTypes.getOrNull(index) == "video") MediaIconsDesktop.playArrowIcon()
                    else bitmap?.let { Image(it, contentDescription = "Post media", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    (post.reactions.values.map { it.toString() }.distinct().take(3).joinToString("") + " ${post.reactionsCount}").trim(),
                    color = SoftText, modifier = Modifier.clickable { onReactionsClick(post) },
                )
                Text("${post.commentCount} comments", color = SoftText)
                Text("${post.shareCount} shares", color = SoftText)
            }
            Row {
                val mine = post.reactions[meKey]?.toString()
                TextButton({ picking = true }) { Text(mine?.let { "$it Reacted" } ?: "React") }
                TextButton({ onCommentClick(post) }) { Text("Comment") }
                TextButton({ onShareClick(post) }) { Text("Share") }
                extraActions()
            }
        }
    }
    if (picking) {
        ReactionPickerDialog(isDarkTheme, onDismiss = { picking = false }) { reaction ->
            picking = false
            onReactionSelected?.let { it(reaction); return@ReactionPickerDialog }
            val reactions = post.reactions.toMutableMap()
            if (reactions[meKey] == reaction) reactions.remove(meKey) else reactions[meKey] = reaction
            onReactionUpdated(post.copy(reactions = reactions))
            repository?.let { repo -> scope.launch { runCatching { repo.toggleReaction(post, reaction, idToken) } } }
        }
    }
}

@Composable
private fun SheetFrame(title: String, onDismiss: () -> Unit, content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(18.dp), modifier = Modifier.width(560.dp).heightIn(max = 620.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    TextButton(onDismiss) { Text("Close") }
                }
                content()
            }
        }
    }
}

/** The comments of a post, oldest first: add one, react to one (❤ toggles), open an author. */
@Composable
fun CommentsSheet(
    repository: FeedRepository,
    idToken: String?,
    post: RemotePost,
    meKey: String,
    profile: UserProfile,
    isDarkTheme: Boolean,
    onOpenProfile: ((String) -> Unit)?,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var comments by remember { mutableStateOf<List<RemoteComment>>(emptyList()) }
    var draft by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableStateOf(0) }
    LaunchedEffect(post.postId, reload) {
        runCatching { comments = repository.loadComments(post.postId, post.userId, post.groupId, idToken) }.onFailure { error = it.message }
    }
    SheetFrame("Comments", onDismiss) {
        LazyColumn(Modifier.weight(1f, fill = false)) {
            if (comments.isEmpty()) item { Text("No comments yet.", color = SoftText) }
            items(comments, key = { it.commentId }) { comment ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
                    AvatarCircle(comment.senderAvatar, comment.senderName ?: comment.userId, 32.dp, avatarBrush)
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Text(comment.senderName ?: comment.userId, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onOpenProfile?.invoke(comment.userId) })
                        Text(comment.text)
                        Text("${timeLabel(comment.timestamp)}  ${comment.reactions.values.joinToString("")}", color = SoftText, fontSize = 12.sp)
                    }
                    TextButton({
                        scope.launch { runCatching { repository.toggleCommentReaction(comment, "❤️", idToken) }.onFailure { error = it.message }; reload++ }
                    }) { Text(if (comment.reactions.containsKey(meKey)) "Unlike" else "Like") }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(draft, { draft = it }, placeholder = { Text("Write a comment") }, modifier = Modifier.weight(1f))
            TextButton({
                val text = draft.trim()
                if (text.isNotEmpty()) scope.launch {
                    val comment = RemoteComment(
                        commentId = "c_${currentTimeMillis()}", userId = meKey, postId = post.postId, postOwnerKey = post.userId,
                        groupId = post.groupId, text = text, timestamp = currentTimeMillis(),
                        senderName = profile.username.ifBlank { profile.email }, senderAvatar = profile.imageUrl, senderVerifiedBadge = profile.verifiedBadge,
                    )
                    runCatching { repository.addComment(comment, idToken) }.onSuccess { draft = "" }.onFailure { error = it.message }
                    reload++
                }
            }) { Text("Send") }
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** Who reacted to a post and with what. */
@Composable
fun ReactionDetailsSheet(
    repository: FeedRepository,
    idToken: String?,
    post: RemotePost,
    meKey: String,
    isDarkTheme: Boolean,
    onOpenProfile: ((String) -> Unit)?,
    onDismiss: () -> Unit,
) {
    var entries by remember { mutableStateOf<List<ReactionEntry>>(emptyList()) }
    LaunchedEffect(post.postId) {
        val users = repository.loadUsers(idToken).associateBy { it.userKey }
        entries = post.reactions.map { (key, reaction) ->
            val user = users[key]
            ReactionEntry(key, if (key == meKey) "You" else user?.fullName?.ifBlank { user.username } ?: key, user?.profileImage, user?.verifiedBatch, reaction.toString())
        }
    }
    SheetFrame("Reactions (${post.reactionsCount})", onDismiss) {
        LazyColumn {
            items(entries, key = { it.userKey }) { entry ->
                Row(Modifier.fillMaxWidth().clickable { onOpenProfile?.invoke(entry.userKey) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    AvatarCircle(entry.avatarUrl, entry.userName, 32.dp, avatarBrush)
                    Text(entry.userName + (entry.badge?.let { " ✔" } ?: ""), modifier = Modifier.weight(1f).padding(start = 8.dp))
                    Text(entry.reaction, fontSize = 20.sp)
                }
            }
        }
    }
}
