package com.peltarix.welnelio.composeapp.ride

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

interface DriverAssetPicker {
    val isEnabled: Boolean
    val isBusy: State<Boolean>
    fun pickImage()
    fun capturePhoto()
    fun pickFile()
}

/**
 * onError defaults to a no-op, so failures are silently dropped unless a handler is passed.
 */
@Composable
expect fun rememberDriverAssetPicker(
    onSelected: (DriverAssetSelection) -> Unit,
    onError: (String) -> Unit = remember { {} }
): DriverAssetPicker
