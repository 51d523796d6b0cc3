/*
 * Records an uploaded file's storage path and download URL, with optional file name and MIME type.
 */
package com.peltarix.welnelio.composeapp.ride

data class DriverUploadedAsset(
    val storagePath: String,
    val downloadUrl: String,
    val fileName: String? = null,
    val mimeType: String? = null,
)
