package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost
import com.peltarix.welnelio.composeapp.model.RemoteUser
import com.peltarix.welnelio.composeapp.storage.PersistenceManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.math.max

/**
 * La fonction utilise deux clés qui servent à des choses "proches" mais pas identiques :
 * - candidates : la liste des clés utilisateur possibles pour ce profil.
 * - profileCacheKey : la clé utilisée pour le cache du profil demandé.
 */
internal class ProfilePostsLoader(
    private val userKey: String,
    private val repository: FeedRepository,
    private val useCache: Boolean,
    private val idToken: String,
    private val limit: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<RemotePost> {
        // A blank key returns an empty list before any cache or network access.
        if (userKey.isBlank()) return emptyList()
        // Cache entries fall under meKey when cacheKey is blank.
        val activeCacheKey = if (repository.cacheKey.isBlank()) repository.meKey else repository.cacheKey
        val candidates = repository.profileKeyCandidates(userKey)

        // 1) Clé de cache du profil demandé, au format "<activeCacheKey>:profile:<userKey>".
        val profileCacheKey = "$activeCacheKey:profile:$userKey"
        if (useCache) {
            // 2) Cache : tentative sur toutes les variantes de clé.
            //    Evite de rater un cache existant si on arrive par une autre variante.
            for (candidate in candidates) {
                val cached = PersistenceManager.getCachedFeed("$activeCacheKey:profile:$candidate")
                // A cached empty list counts as a miss, so an empty result saved earlier is
                // fetched again.
                if (!cached.isNullOrEmpty()) return cached
            }
        }

        // 3) Chargement réseau : la liste des utilisateurs se charge en parallèle des posts.
        val usersDeferred = scope.async { repository.loadProfileUsers(idToken) }
        // 3.1) On cherche les posts de chaque candidate, dans l'ordre ; le premier résultat non vide est retenu.
        var remotePosts: List<RemotePost> = emptyList()
        var postsOwnerKey = userKey
        var anyLoaded = false
        for (candidate in candidates) {
            // A failing candidate counts as empty and the loop tries the next one. Cancellation
            // is passed on.
            val posts = try {
                repository.client.loadUserPosts(candidate, idToken, limit).also { anyLoaded = true }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                emptyList()
            }
            if (posts.isNotEmpty()) {
                remotePosts = posts
                postsOwnerKey = candidate
                break
            }
        }

        // If every candidate failed, the cached posts stay as they were and are shown again.
        if (!anyLoaded) return PersistenceManager.getCachedFeed(profileCacheKey).orEmpty()

        // 3.2) Calcul de "owner" depuis la liste d'utilisateurs, sinon par chargement direct de l'utilisateur.
        val users = usersDeferred.await()
        val usersByKey = users.associateBy { it.userKey.ifBlank { it.email.replace('.', ',') } }
        // If loadUser fails, owner is null and posts without a matched user are kept as they are.
        val owner: RemoteUser? = usersByKey[postsOwnerKey] ?: runCatching { repository.client.loadUser(postsOwnerKey, idToken) }.getOrNull()

        val enriched = remotePosts.map { post ->
            val postUser = usersByKey[post.userId] ?: owner
            if (postUser == null) {
                post
            } else {
                val username = when {
                    post.authorName.isNotBlank() -> post.authorName
                    postUser.username.isNotBlank() -> postUser.username
                    postUser.fullName.isNotBlank() -> postUser.fullName
                    else -> postUser.email.substringBefore("@")
                }
                post.copy(
                    authorName = username,
                    authorImage = post.authorImage ?: postUser.profileImage, // Prefer profile image from users if post doesn't have it
                    authorVerifiedBadge = post.authorVerifiedBadge ?: postUser.verifiedBatch,
                    authorVerifiedUntil = max(post.authorVerifiedUntil, postUser.verifiedUntil)
                )
            }
        }.sortedByDescending { it.timestamp }

        PersistenceManager.saveFeedToCache(profileCacheKey, enriched)
        // On sauvegarde aussi sous la clé du propriétaire résolu, si elle diffère.
        if (postsOwnerKey != userKey) PersistenceManager.saveFeedToCache("$activeCacheKey:profile:$postsOwnerKey", enriched)
        return enriched
    }
}
