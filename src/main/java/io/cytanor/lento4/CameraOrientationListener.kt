/*
 * Sorts raw device orientation angles into four 90-degree quadrants centred on 0, 90, 180 and 270.
 * For each quadrant it sets a matching ImageCapture target rotation and a UI rotation angle.
 */
package io.cytanor.lento4

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableFloatState

class CameraOrientationListener(
    context: Context,
    private val imageCapture: ImageCapture,
    private val deviceRotationDegrees: MutableFloatState
) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        // An unknown orientation, reported when the device lies flat, is skipped so the last
        // rotation stays in effect.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
        when {
            // Example: 100 degrees falls in 45..134, so capture uses ROTATION_270 and the UI turns
            // by -90 degrees.
            orientation in 45 until 135 -> {
                imageCapture.targetRotation = Surface.ROTATION_270
                deviceRotationDegrees.floatValue = -90f
            }

            orientation in 135 until 225 -> {
                imageCapture.targetRotation = Surface.ROTATION_180
                deviceRotationDegrees.floatValue = 180f
            }

            orientation in 225 until 315 -> {
                imageCapture.targetRotation = Surface.ROTATION_90
                deviceRotationDegrees.floatValue = 90f
            }

            else -> {
                // Angles 315..359 and 0..44 both end up here.
                imageCapture.targetRotation = Surface.ROTATION_0
                deviceRotationDegrees.floatValue = 0f
            }
        }
    }
}
