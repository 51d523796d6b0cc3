/*
 * Declares one top-level constant, the feed page size of five.
 */
package com.peltarix.welnelio.composeapp

const val FEED_PAGE_SIZE = 5
