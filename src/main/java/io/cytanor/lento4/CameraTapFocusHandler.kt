/*
 * Turns taps on a composable into CameraX focus-and-metering requests. For each tap it records the
 * tap point, resets the manual focus offset, then meters AF and AE at the tap position relative to
 * the composable's size.
 */
package io.cytanor.lento4

import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class CameraTapFocusHandler(
    private val camera: MutableState<Camera?>,
    private val focusPoint: MutableState<Offset>,
    private val manualFocusOffset: MutableFloatState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { offset -> handleTap(this, offset) })
    }

    private fun handleTap(scope: PointerInputScope, offset: Offset) {
        // Taps that arrive before a camera is bound are ignored and leave the focus state
        // unchanged.
        val currentCamera = camera.value ?: return
        focusPoint.value = offset
        manualFocusOffset.floatValue = 0f
        // Coordinates are normalised by the pointer area, so a tap at (540, 960) in a 1080x1920
        // area meters the centre.
        val meteringPoint = SurfaceOrientedMeteringPointFactory(scope.size.width.toFloat(), scope.size.height.toFloat())
            .createPoint(offset.x, offset.y)
        // With auto-cancel disabled, the focus lock holds until another action replaces it.
        val meteringAction = FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE)
            .disableAutoCancel()
            .build()
        currentCamera.cameraControl.startFocusAndMetering(meteringAction)
    }
}
