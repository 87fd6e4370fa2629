/*
 * Copies the lens focus distance and autofocus state from each completed Camera2 capture into two
 * Compose state holders, so composables reading them update as results arrive.
 */
package io.cytanor.lento4

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

class CameraAfCallback(
    private val afConvergedDistance: MutableFloatState,
    private val afState: MutableIntState
) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        // If the result lacks a key, the previous state value is kept rather than reset.
        result.get(CaptureResult.LENS_FOCUS_DISTANCE)?.let { afConvergedDistance.floatValue = it }
        result.get(CaptureResult.CONTROL_AF_STATE)?.let { afState.intValue = it }
    }
}
