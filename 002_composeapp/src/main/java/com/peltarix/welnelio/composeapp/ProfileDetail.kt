/*
 * Pairs an icon string with text, visible only within this file.
 */
package com.peltarix.welnelio.composeapp

private data class ProfileDetail(val icon: String, val text: String)
