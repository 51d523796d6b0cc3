/*
 * Desktop version of the asset picker, backed by a Swing file chooser. Image picking, photo
 * capture and document picking all go through browse, which shows a modal open dialog. browse
 * reads the chosen file fully into memory and passes the bytes and a MIME type guessed from the
 * extension to onSelected, plus preview bytes for images only. A cancelled or failed dialog is
 * reported through onError.
 */
package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlin.io.extension
import kotlin.io.readBytes

@Composable
fun rememberDriverAssetPicker(
    onSelected: (DriverAssetSelection) -> Unit,
    onError: (String) -> Unit = {}
): DriverAssetPicker {
    // Created outside the object so that the same state instance is exposed as isBusy and also
    // changed by browse.
    val busy = remember { mutableStateOf(false) }

    return remember {
        object : DriverAssetPicker {
            override val isEnabled: Boolean = true
            override val isBusy: State<Boolean> = busy

            override fun pickImage() {
                browse(
                    chooserTitle = "Select image",
                    filter = FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "webp", "gif"),
                    busy = busy,
                    onSelected = onSelected,
                    onError = onError
                )
            }

            // No camera on desktop; fall back to choosing an image file.
            override fun capturePhoto() {
                pickImage()
            }

            override fun pickFile() {
                browse(
                    chooserTitle = "Select document",
                    filter = null,
                    busy = busy,
                    onSelected = onSelected,
                    onError = onError
                )
            }
        }
    }
}

private fun browse(
    chooserTitle: String,
    filter: FileNameExtensionFilter?,
    busy: MutableState<Boolean>,
    onSelected: (DriverAssetSelection) -> Unit,
    onError: (String) -> Unit
) {
    val chooser = JFileChooser().apply {
        dialogTitle = chooserTitle
        isMultiSelectionEnabled = false
        if (filter != null) {
            fileFilter = filter
        }
    }

    // Any exception thrown while showing the dialog becomes null, so it is handled the same way as
    // a cancel.
    val result = runCatching { chooser.showOpenDialog(null) }.getOrNull()
    if (result != JFileChooser.APPROVE_OPTION) {
        onError("No file selected.")
        return
    }

    val selectedFile = chooser.selectedFile
    if (selectedFile == null) {
        onError("No file selected.")
        return
    }

    // The flag is set only after a file is approved, so it stays false while the dialog is open
    // and is true during the read and the callback.
    busy.value = true
    try {
        val bytes = selectedFile.readBytes()
        // The extension is matched case-insensitively: "Scan.JPG" gives image/jpeg and gets
        // preview bytes, while "notes.txt" gives null and no preview.
        val mimeType = when (selectedFile.extension.lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "webp" -> "image/webp"
            "gif" -> "image/gif"
            "pdf" -> "application/pdf"
            else -> null
        }
        onSelected(
            DriverAssetSelection(
                fileName = selectedFile.name.ifBlank { "driver_asset_${System.currentTimeMillis()}" },
                mimeType = mimeType,
                bytes = bytes,
                previewBytes = bytes.takeIf { mimeType?.startsWith("image/") == true }
            )
        )
    } catch (error: Throwable) {
        // Both read errors and exceptions thrown by onSelected end up here.
        onError(error.message ?: "Failed to read selected file")
    } finally {
        busy.value = false
    }
}
