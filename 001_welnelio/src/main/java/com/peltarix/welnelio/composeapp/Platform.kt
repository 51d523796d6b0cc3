/*
 * Reports a fixed platform name and supplies the epoch-millisecond clock that FeedRankingEngine
 * uses to age posts.
 */
package com.peltarix.welnelio.composeapp

fun platform(): String = "JVM"

/**
 * Post timestamps must use this same epoch-millisecond scale for the age windows to hold.
 */
fun currentTimeMillis(): Long = System.currentTimeMillis()
