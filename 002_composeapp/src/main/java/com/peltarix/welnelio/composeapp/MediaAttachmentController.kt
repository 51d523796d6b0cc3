/*
 * Contract for uploaded media attachments: an observable list and upload flag for Compose, removal
 * by index, clearing, and four picker entry points by media kind.
 */
package com.peltarix.welnelio.composeapp

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.peltarix.welnelio.composeapp.model.UploadedMediaAttachment

interface MediaAttachmentController {
    val attachments: SnapshotStateList<UploadedMediaAttachment>
    val isUploading: State<Boolean>
    val isEnabled: Boolean
    fun remove(index: Int)
    fun clear()
    fun pickImage()
    fun pickCamera()
    fun pickVideo()
    fun pickFile()
}
