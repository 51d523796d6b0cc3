/*
 * Carries a selected file's name, optional MIME type, bytes and optional preview bytes.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverAssetSelection(
    val fileName: String,
    val mimeType: String? = null,
    val bytes: ByteArray,
    val previewBytes: ByteArray? = null
)
