/*
 * Gathers chat helpers: link previews with an in-memory cache, resolving who sent a message,
 * sending a message and raising unread counts, emoji and GIF picker data and thumbnails, a seeded
 * decorative backdrop, and picking and uploading attachments on the desktop. An attachment goes
 * from a Swing file chooser through uploadMediaFile, which base64-encodes the file into a JSON
 * body for the uploadMedia backend function, into the controller's observable list.
 * sendChatMessage then splits such attachments into image URLs and at most one file. Blocking
 * network and file reads run on Dispatchers.IO.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.sp
import com.peltarix.welnelio.composeapp.model.AuthSession
import com.peltarix.welnelio.composeapp.model.RemoteChatThread
import com.peltarix.welnelio.composeapp.model.RemoteMessage
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment
import com.peltarix.welnelio.composeapp.network.FirebaseRestClient
import com.peltarix.welnelio.composeapp.network.backendUrl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** A link's Open Graph card. */
data class LinkPreview(val title: String, val description: String, val imageUrl: String, val siteName: String)

/**
 * Keyed by the url as the caller passed it. Only successful previews are stored and nothing here
 * removes entries, so failed urls are tried again on the next call while the map only grows.
 */
private val linkPreviewCache = java.util.concurrent.ConcurrentHashMap<String, LinkPreview>()

/** Fetches the page at url and reads its preview; null when it cannot be had. */
suspend fun fetchLinkPreview(url: String): LinkPreview? = linkPreviewCache[url] ?: withContext(Dispatchers.IO) {
    runCatching {
        // Connect and read each time out after 8000 ms; a timeout throws inside runCatching and
        // turns into null.
        val connection = (URL(backendUrl(url)).openConnection() as HttpURLConnection).apply {
            connectTimeout = 8000
            readTimeout = 8000
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", "Mozilla/5.0 (HamamahWave link preview)")
        }
        // At most 512 × 1024 bytes are read, so the preview must lie within that much of the page,
        // and the bytes are always decoded as UTF-8.
        val html = connection.inputStream.use { String(it.readNBytes(512 * 1024), Charsets.UTF_8) }
        // A null result from the parser is not cached either, because the also block runs only on
        // a non-null preview.
        parseLinkPreviewFromHtml(html, url)
    }.getOrNull()?.also { linkPreviewCache[url] = it }
}

/** Who sent a message: this account, a known user, a friend thread's peer, else the name stored on the message. */
internal fun resolveMessageActor(
    ownChatIdentityKeys: Set<String>,
    currentProfile: MutableState<RemoteUser?>,
    session: MutableState<AuthSession?>,
    allUsers: MutableState<List<RemoteUser>>,
    friendThreads: MutableState<List<RemoteChatThread>>,
    message: RemoteMessage,
): ChatActorInfo {
    val profile = currentProfile.value
    // For own messages the name is fullName, then username, then the session email; a profile with
    // both names blank shows the account email.
    if (matchesChatIdentity(message.sender, ownChatIdentityKeys)) {
        return ChatActorInfo(
            profile?.fullName?.ifBlank { profile.username }?.ifBlank { null } ?: session.value?.email.orEmpty(),
            profile?.profileImage,
            profile?.verifiedBatch,
        )
    }
    // Lookup order sets precedence: a known user beats a friend thread's peer, and both beat the
    // name stored on the message.
    val variants = buildChatIdentityCandidates(message.sender)
    allUsers.value.firstOrNull { it.userKey in variants }?.let { user ->
        return ChatActorInfo(user.fullName.ifBlank { user.username }.ifBlank { user.userKey }, user.profileImage, user.verifiedBatch)
    }
    friendThreads.value.firstOrNull { it.peerKey in variants }?.let { thread ->
        return ChatActorInfo(thread.peerName, thread.photoUrl, thread.verifiedBadge)
    }
    // The last fallback is the stored senderName, or the raw sender key when the message carries
    // no name.
    return ChatActorInfo(message.senderName ?: message.sender, message.senderAvatar, message.senderVerifiedBadge)
}

/**
 * Sends a message to the open conversation: visual attachments as images, another one as the file.
 * Then each other member's unread count goes up: the 1:1 peer's, else (peerKey null) the group's
 * stored members'.
 */
internal suspend fun sendChatMessage(
    client: FirebaseRestClient,
    session: AuthSession,
    profile: RemoteUser?,
    chatId: String,
    text: String,
    attachments: List<UploadedMediaAttachment>,
    reply: ChatReplyContext?,
    peerKey: String?,
) {
    // The message carries at most one file, the first non-visual attachment; all visual ones go
    // into imageUrls.
    val file = attachments.firstOrNull { !it.isVisual }
    client.sendMessage(
        chatId, session.idToken,
        RemoteMessage(
            sender = session.emailKey,
            text = text,
            timestamp = currentTimeMillis(),
            imageUrls = attachments.filter { it.isVisual }.map { it.remoteUrl },
            fileUrl = file?.remoteUrl,
            fileName = file?.displayName,
            replyToId = reply?.messageId,
            replyToSender = reply?.senderName,
            replyToText = reply?.messageText,
            senderName = profile?.fullName?.ifBlank { profile.username },
            senderAvatar = profile?.profileImage,
            senderVerifiedBadge = profile?.verifiedBatch,
        ),
    )
    // A 1:1 chat gives a one-member set; otherwise the members are loaded from the group. For
    // example, group members {a, b, c} sent by a raise b and c only.
    val members = peerKey?.let(::setOf) ?: client.loadGroupMembers(chatId, session.idToken)
    // The counts are raised only after sendMessage returns, so a failed send raises nothing.
    client.raiseUnreadCounts(chatId, members - session.emailKey, session.idToken)
}

/** Keeps an emoji at the front of the recent list, at most 24. */
fun SnapshotStateList<String>.addRecentEmoji(emoji: String) {
    // Removing first keeps each emoji once and moves an existing one to the front; for example [x,
    // y] plus y becomes [y, x].
    remove(emoji)
    add(0, emoji)
    // Trims from the end until the list is back to 24, dropping the least recent entries.
    while (size > 24) removeAt(lastIndex)
}

internal val emojiSections = listOf(
    EmojiSection("Smileys", listOf("😀", "😃", "😄", "😁", "😆", "😅", "😂", "🤣", "😊", "😇", "🙂", "😉", "😍", "😘", "😎", "🤔", "😴", "😢", "😭", "😡")),
    EmojiSection("Gestures", listOf("👍", "👎", "👏", "🙌", "🙏", "👋", "✌️", "🤝", "💪", "👌")),
    EmojiSection("Hearts", listOf("❤️", "🧡", "💛", "💚", "💙", "💜", "🖤", "💔", "💕", "💖")),
    EmojiSection("Nature and food", listOf("🌞", "🌙", "⭐", "🔥", "🌊", "🌸", "🍕", "🍔", "☕", "🎂")),
)

/** The GIFs the picker offers; the backend serves them. */
internal val gifLibrary = listOf("wave", "party", "thumbs-up", "laugh", "applause", "heart").map { "https://media-cdn.example/gifs/$it.gif" }

@Composable
fun EmojiThumbnail(emoji: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(emoji, fontSize = 24.sp) }
}

@Composable
internal fun rememberRemoteBitmap(url: String?): State<ImageBitmap?> =
    produceState<ImageBitmap?>(null, url) { value = url?.let { loadRemoteImageBitmap(it, 480) } }

@Composable
fun GifThumbnail(url: String) {
    val bitmap by rememberRemoteBitmap(url)
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The spinner stays up for as long as the bitmap is null.
        bitmap?.let { Image(it, contentDescription = "GIF", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
            ?: CircularProgressIndicator()
    }
}

/** A hexagon and a line of the Futuristic backdrop, in fractions of the area. */
internal data class FuturisticHexagon(val x: Float, val y: Float, val radius: Float, val alpha: Float)
internal data class FuturisticLine(val startX: Float, val startY: Float, val endX: Float, val endY: Float, val alpha: Float)

/** The same seed gives the same backdrop, so a chat keeps its pattern. */
internal fun buildFuturisticBackdropData(seed: Int): FuturisticBackdropData {
    /**
     * Random(seed) produces the same sequence for the same seed, so the backdrop repeats exactly.
     * Hexagon radius falls in 0.03 to 0.09 and alpha in 0.05 to 0.15; line alpha falls in 0.04 to
     * 0.12.
     */
    val random = Random(seed)
    return FuturisticBackdropData(
        hexagons = List(10) { FuturisticHexagon(random.nextFloat(), random.nextFloat(), 0.03f + random.nextFloat() * 0.06f, 0.05f + random.nextFloat() * 0.1f) },
        lines = List(8) { FuturisticLine(random.nextFloat(), random.nextFloat(), random.nextFloat(), random.nextFloat(), 0.04f + random.nextFloat() * 0.08f) },
    )
}

/**
 * Attachments picked with the desktop file dialog and uploaded through the backend's
 * `uploadMedia` function, whose answer's url anyone can open.
 */
internal class DesktopMediaAttachmentController(
    private val scope: CoroutineScope,
    private val client: FirebaseRestClient,
    private val session: () -> AuthSession?,
    private val onError: (String) -> Unit,
) : MediaAttachmentController {
    /**
     * A snapshot list, so composables that read it recompose when an upload appends or remove and
     * clear change it.
     */
    override val attachments: SnapshotStateList<UploadedMediaAttachment> = mutableStateListOf()
    private val uploading = mutableStateOf(false)
    override val isUploading: State<Boolean> = uploading
    /**
     * Re-evaluated on every read: picking is off while signed out or while an upload is running.
     */
    override val isEnabled: Boolean get() = session() != null && !uploading.value

    override fun remove(index: Int) {
        // Indices outside the list are ignored instead of throwing.
        if (index in attachments.indices) attachments.removeAt(index)
    }

    override fun clear() = attachments.clear()

    override fun pickImage() = pick("image", FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "gif", "webp", "bmp"))

    /** A desktop has no camera flow here: a photo file is picked instead. */
    override fun pickCamera() = pickImage()

    override fun pickVideo() = pick("video", FileNameExtensionFilter("Videos", "mp4", "m4v", "mov", "flv"))

    /**
     * No filter, so the dialog offers every file type.
     */
    override fun pickFile() = pick("file", null)

    private fun pick(kind: String, filter: FileNameExtensionFilter?) {
        // The session is captured when the pick starts, and the upload uses that one even if the
        // session holder changes during it.
        val active = session() ?: return
        val chooser = JFileChooser().apply { if (filter != null) fileFilter = filter }
        // showOpenDialog with a null parent blocks the calling thread until the dialog closes; a
        // cancel or an error ends the pick with no upload.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return
        upload(active, chooser.selectedFile, kind)
    }

    /**
     * An attachment is appended only after a successful upload; a failure goes to onError with a
     * fallback text, and the flag is lowered in every case.
     */
    internal fun upload(active: AuthSession, file: File, kind: String) = scope.launch {
        uploading.value = true
        try {
            attachments += uploadMediaFile(client, active, file, kind)
        } catch (e: Exception) {
            onError(e.message ?: "Upload failed")
        } finally {
            uploading.value = false
        }
    }
}

internal suspend fun uploadMediaFile(client: FirebaseRestClient, active: AuthSession, file: File, kind: String): UploadedMediaAttachment {
    // A null result from probeContentType, meaning the type could not be found, falls back to
    // application/octet-stream.
    val mimeType = withContext(Dispatchers.IO) { java.nio.file.Files.probeContentType(file.toPath()) } ?: "application/octet-stream"
    val body = JSONObject()
        .put("uid", active.emailKey)
        .put("folder", "chat")
        .put("fileName", file.name)
        .put("mimeType", mimeType)
        .put("base64", Base64.getEncoder().encodeToString(withContext(Dispatchers.IO) { file.readBytes() }))
    // A reply without a url field makes getString throw; in the controller's upload that lands in
    // its catch block and onError.
    val answer = JSONObject(client.callFunction("uploadMedia", body.toString(), active.idToken))
    return UploadedMediaAttachment(remoteUrl = answer.getString("url"), kind = kind, fileName = file.name, mimeType = mimeType)
}
