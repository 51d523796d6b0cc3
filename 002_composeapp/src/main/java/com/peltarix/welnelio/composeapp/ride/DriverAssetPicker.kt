/*
 * Defines the picker contract: enabled flag, observable busy state, and image, photo and file
 * picking.
 */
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
