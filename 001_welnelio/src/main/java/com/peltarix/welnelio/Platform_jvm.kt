package com.peltarix.welnelio

/**
 * Reports this target's platform name.
 */
actual fun platform(): String = "JVM"

/**
 * Wall-clock epoch milliseconds, not a monotonic clock.
 */
actual fun currentTimeMillis(): Long = System.currentTimeMillis()
