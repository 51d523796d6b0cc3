package com.peltarix.welnelio.composeapp

import com.peltarix.welnelio.composeapp.model.RemotePost
import java.util.Comparator
import kotlin.math.max
import kotlin.math.pow
import kotlin.random.Random

/**
 * FeedRankingEngine — ফিড র‌্যাংকিং ইঞ্জিন
 *
 * র‌্যাংকিং পিরামিড:
 *   Fresh   (সব)   — নতুন এবং আগের ফিডে দেখানো হয়নি এমন পোস্ট, সবার আগে
 *   Part 1  (≤35)  — বন্ধুদের ও নিজের পোস্ট (সর্বোচ্চ ৩টা/আইডি)
 *   Part 2  (≤4)   — অ্যাডমিন অ্যাকাউন্টের পোস্ট
 *   Boundary Layer — Part 1 + 2 এর পরে, ডিসকভারির আগে সেপারেটর
 *   Part 3  (rest) — ভাইরাল ডিসকভারি পুল
 */
class FeedRankingEngine(
    private val meKey: String
) {

    companion object {
        private const val PART1_LIMIT     = 35
        private const val PART1_PER_USER  = 3
        private const val PART2_LIMIT     = 4
        private const val FRESH_POST_WINDOW_MS = 86_400_000L   // 24h fresh window
    }

    // === weights & context ===========================================================
    private var friendWeight:     Double = 5.0
    private var engageWeight:     Double = 3.0
    private var recencyWeight:    Double = 4.0
    private var affinityWeight:   Double = 3.5
    private var negativeWeight:   Double = 8.0

    private var friendSet:  Set<String>         = emptySet()   // normalized emails
    private var affinityMap: Map<String, Double> = emptyMap()   // emailKey -> affinity score
    private var negMap:      Map<String, Double> = emptyMap()   // emailKey -> negativity
    private var seenPostIds: Set<String>         = emptySet()

    private var previousFeedPostIds: Set<String> = emptySet()
    private var lastRefreshTime: Long            = 0L
    private var refreshGeneration: Int           = 0   // prevents same-ms seed collision

    /** Index where Part2 (admin) ends — boundary between admin and viral discovery */
    var nonDiscoveryBoundaryCount: Int = 0
        private set

    // === public mutators =============================================================

    fun updateContext(
        friends:  Set<String>?           = null,
        affinity: Map<String, Double>?   = null,
        negFeedback: Map<String, Double>? = null,
        seen:     Set<String>?           = null
    ) {
        // A null argument keeps the current value. An empty collection clears it.
        if (friends    != null) friendSet  = friends
        if (affinity   != null) affinityMap = affinity
        if (negFeedback != null) negMap    = negFeedback
        if (seen       != null) seenPostIds = seen
    }

    fun setPreviousFeedPostIds(shownPostIds: Set<String>, refreshTime: Long) {
        previousFeedPostIds = shownPostIds
        lastRefreshTime     = refreshTime
        // The generation feeds the entropy in rankPosts, so two refreshes in the same millisecond
        // still get different shuffles.
        refreshGeneration++   // increment on every refresh → entropy changes every time
    }

    fun rankPosts(posts: List<RemotePost>): List<RemotePost> {
        // The boundary is reset so it never points past an empty result.
        if (posts.isEmpty()) { nonDiscoveryBoundaryCount = 0; return emptyList() }

        val now = currentTimeMillis()
        // Entropy: combines wall-clock time with refresh generation.
        // refreshGeneration ensures even same-ms refreshes produce a different order.
        val entropy = (now xor (refreshGeneration.toLong() * 0x5DEECE66DL + 11L)) and 0xFFFFFFFFL

        // ── bucket assignment ──────────────────────────────────────────────
        val part1Bucket  = mutableListOf<RemotePost>()
        val part2Bucket  = mutableListOf<RemotePost>()
        val freshBucket  = mutableListOf<RemotePost>()
        val viralBucket  = mutableListOf<RemotePost>()

        for (p in posts) {
            // A timestamp in the future gives a negative age, so the post counts as fresh.
            val isFresh   = (now - p.timestamp) < FRESH_POST_WINDOW_MS
            val wasShown  = p.postId in previousFeedPostIds

            // নতুন + আগে দেখা হয়নি → সবার আগে সুপার প্রায়োরিটি
            if (isFresh && !wasShown) { freshBucket.add(p); continue }

            val authorKey = norm(p.userId)
            when {
                // The admin check runs first, so an admin who is also a friend lands in Part 2.
                isAdminKey(authorKey)                                       -> part2Bucket.add(p)
                // Author keys and friendSet entries are compared only after norm, so friendSet
                // must hold normalized keys.
                authorKey in friendSet || authorKey == norm(meKey)         -> part1Bucket.add(p)
                else                                                        -> viralBucket.add(p)
            }
        }

        // ── within-bucket scoring ──────────────────────────────────────────
        val socialCmp = Comparator<RemotePost> { a, b ->
            socialScore(b, now, entropy).compareTo(socialScore(a, now, entropy))
        }
        val viralCmp  = Comparator<RemotePost> { a, b ->
            viralScore(b, now, entropy).compareTo(viralScore(a, now, entropy))
        }

        // The shuffle Random is seeded from postId and entropy, so each post scores the same on
        // every compare and the sort order stays consistent.
        part1Bucket.sortWith(socialCmp)
        part2Bucket.sortWith(socialCmp)
        freshBucket.sortWith(socialCmp)
        viralBucket.sortWith(viralCmp)

        // ── phase 1: build non-discovery head ─────────────────────────────
        val final  = mutableListOf<RemotePost>()
        val used   = mutableSetOf<String>()

        // Returns false for a postId already placed, which also drops duplicate ids in the input.
        fun tryAdd(p: RemotePost): Boolean {
            if (p.postId in used) return false
            final.add(p); used.add(p.postId); return true
        }

        // নতুন পোস্ট — কোনো সীমা ছাড়াই সবার আগে
        for (p in freshBucket) tryAdd(p)

        // Part 1 — বন্ধুদের পোস্ট
        var part1 = 0
        val perUserCnt = mutableMapOf<String, Int>()
        for (p in part1Bucket) {
            if (p.postId in used) continue
            val k = norm(p.userId)
            val cnt = perUserCnt.getOrPut(k) { 0 }
            // Posts over the total or per-author cap are skipped here and fall through to
            // discovery.
            if (part1 >= PART1_LIMIT || cnt >= PART1_PER_USER) continue
            if (tryAdd(p)) { perUserCnt[k] = cnt + 1; part1++ }
        }

        // Part 2 — অ্যাডমিন (সর্বোচ্চ PART2_LIMIT)
        var part2 = 0
        for (p in part2Bucket) {
            if (p.postId in used) continue
            // The break comes after the PART2_LIMIT-th admin post is actually added.
            if (tryAdd(p)) { if (++part2 >= PART2_LIMIT) break }
        }

        // Counts fresh, Part 1 and Part 2 posts, and is set before any discovery post is appended.
        nonDiscoveryBoundaryCount = final.size   // BOUNDARY: নতুন + Part1 + Part2 বাউন্ডারি ইনডেক্স

        // ── phase 2: Part 3 — discovery pool (viral + any leftover) ───────
        val discovery = mutableListOf<RemotePost>()
        discovery.addAll(viralBucket.filter   { it.postId !in used })
        discovery.addAll(freshBucket.filter   { it.postId !in used })
        discovery.addAll(part1Bucket.filter   { it.postId !in used })  // overflow
        discovery.addAll(part2Bucket.filter   { it.postId !in used })

        // Overflow friend and admin posts are re-ranked by viral score here, so they lose their
        // social ordering.
        discovery.sortWith(viralCmp)
        for (p in discovery) tryAdd(p)

        return final
    }

    // === scoring helpers =============================================================

    /** সামাজিক পোস্টের স্কোর — বন্ধু/অ্যাডমিন পোস্টের ভিতরে র্যাংকিং ক্রম */
    private fun socialScore(p: RemotePost, now: Long, entropy: Long): Double {
        val timeTierBonus = socialTierBonus(p, now)
        // Future timestamps are clamped to age 0. At 2h old, decay = 2000/4 = 500.
        val ageHrs        = max(0.0, (now - p.timestamp) / 3_600_000.0)
        val recencyDecay  = 2_000.0 / (ageHrs + 2.0)                           // strong recency
        val affinity      = affinityWeight * 20.0 * (affinityMap[norm(p.userId)] ?: 0.0)
        val shuffle       = Random(p.postId.hashCode().toLong() xor entropy)
            .nextDouble() * 500.0
        return timeTierBonus + recencyDecay + affinity + shuffle - negativity(p)
    }

    /** ভাইরাল ডিসকভারি পোস্টের স্কোর — এনগেজমেন্ট + ডিকে + এন্ট্রপি */
    private fun viralScore(p: RemotePost, now: Long, entropy: Long): Double {
        // The unseen tier of 10,000 outweighs typical engagement decay, so unseen posts lead
        // discovery.
        val seenTier = if (p.postId in seenPostIds || p.postId in previousFeedPostIds)
            0.0 else 10_000.0
        val score    = (p.reactionsCount.toDouble() * 4.0
            + p.commentCount.toDouble()  * 2.0
            + p.shareCount.toDouble()    * 5.0
            + p.viewCount.toDouble()    * 0.05)
        // The 0.1h floor keeps the pow and division bounded for very new or future posts.
        val hrs      = max(0.1, (now - p.timestamp) / 3_600_000.0)
        // With score 0 at 2h old: 10 / 4^1.5 = 1.25.
        val decay    = (score + 10.0) / (hrs + 2.0).pow(1.5)
        val shuffle  = 0.7 + Random(p.postId.hashCode().toLong() xor entropy)
            .nextDouble() * 0.6
        // Posts from the previous feed keep only 5% of their engagement term.
        val prevPenalty = if (p.postId in previousFeedPostIds) 0.05 else 1.0
        // This recency term alone is 500 at 1h old.
        return seenTier + decay * shuffle * prevPenalty + (1000.0 / (hrs + 1.0)) - negativity(p)
    }

    /** Demotion for an author the user gave negative feedback on, on the same scale as affinity. */
    private fun negativity(p: RemotePost): Double =
        negativeWeight * 20.0 * (negMap[norm(p.userId)] ?: 0.0)

    /** সোশ্যাল টিয়ার বোনাস — নতুন পোস্ট সবসময় উপরে */
    private fun socialTierBonus(p: RemotePost, now: Long): Double {
        val ageMs        = now - p.timestamp
        val alreadyShown = p.postId in previousFeedPostIds
        val neverSeen    = p.postId !in seenPostIds

        // আগের ফিডের তুলনায় একেবারে নতুন → শীর্ষে
        if (lastRefreshTime > 0L && p.timestamp > lastRefreshTime) return 2_000_000.0

        // একবার দেখা মানে পরের ফিডে নিচে
        val prevPenalty = if (alreadyShown) -500_000.0 else 0.0
        // Example: an unseen post, 2h old, already shown gives 1,000,000 + 150,000 − 500,000 =
        // 650,000.
        val seenTier    = if (neverSeen)    1_000_000.0 else 0.0
        val timeBonus   = when {
            ageMs < 3_600_000L         -> 200_000.0   // <1h
            ageMs < 21_600_000L        -> 150_000.0   // <6h
            ageMs < 86_400_000L        -> 100_000.0   // <24h
            ageMs < 259_200_000L       ->  50_000.0   // <3d
            else                       ->       0.0
        }
        return seenTier + timeBonus + prevPenalty
    }

    // === helpers =====================================================================

    private fun isAdminKey(key: String): Boolean {
        val lk = norm(key)
        return lk.endsWith("team@mail,example")
            || lk == "moderator@mail,example"
            || lk == "alias,team@mail,example"
            || lk == "admin@studio,example"
    }

    /**
     * Lowercases and turns '.' into ','. affinityMap and negMap keys must use this same form.
     */
    private fun norm(key: String): String = key.lowercase().replace('.', ',')
}
