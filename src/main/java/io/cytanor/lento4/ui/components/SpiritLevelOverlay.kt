/*
 * Shows a spirit level: while on screen it listens to the gravity sensor, or the accelerometer if
 * there is none, and turns each reading into a roll angle in the screen plane. The angle lives in
 * remembered state, so each reading triggers a redraw. The canvas draws fixed reference ticks, a
 * horizon line through the centre rotated by that angle, and a centre dot, and turns the line and
 * dot green near 0°, 90° or 180°.
 */
package io.cytanor.lento4.ui.components

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.cytanor.lento4.ui.OrlColour
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun SpiritLevelOverlay(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val horizonDegrees = remember { mutableFloatStateOf(0f) }
    val radiansToDegrees = 180.0 / PI
    val degreesToRadians = PI / 180.0

    DisposableEffect(Unit) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // If neither sensor exists, sensor is null and nothing is registered, so the angle stays 0
        // and the line is drawn level and green.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
            ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                val x = event.values[0]
                val y = event.values[1]
                // roll in the plane of the screen
                val roll = atan2(x.toDouble(), y.toDouble())
                // atan2 yields -180° to 180°: upright portrait (x 0, y 9.8) gives 0, and landscape
                // with x 9.8 and y 0 gives -90 after the sign flip.
                horizonDegrees.floatValue = -(radiansToDegrees * roll).toFloat()
            }
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }

        sensor?.let {
            sensorManager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI)
        }

        // Unregistering when the composable leaves composition stops readings from arriving for
        // state that is no longer shown.
        onDispose {
            sensorManager.unregisterListener(listener)
        }
    }

    // Near 90° or 180° the reference ticks go above and below the centre,
    // otherwise to its left and right.
    val absAngle = abs(horizonDegrees.floatValue)
    val isLevel = absAngle < 1f || abs(absAngle - 90f) < 1f || abs(absAngle - 180f) < 1f
    // Ticks turn vertical within 35° of 90 or 180: an absAngle of 150 is 30 from 180 and counts,
    // while 130 is 40 and 50 away and does not.
    val isVerticalish = abs(absAngle - 90f) < 35f || abs(absAngle - 180f) < 35f
    val lineColour = if (isLevel) Color.Green.copy(alpha = 0.6f) else OrlColour.white.copy(alpha = 0.4f)

    Canvas(modifier = modifier.fillMaxSize()) {
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        // halfLength is 15% of the width, so the horizon line spans 30% of it, while arrowLength
        // is in raw pixels.
        val halfLength = size.width * 0.15f
        val arrowLength = 64f

        val rad = (horizonDegrees.floatValue * degreesToRadians).toFloat()
        val dx = halfLength * cos(rad)
        val dy = halfLength * sin(rad)

        if (isVerticalish) {
            // Fixed vertical ticks above and below the centre
            drawLine(
                color = OrlColour.white,
                start = Offset(centerX, centerY - halfLength),
                end = Offset(centerX, centerY - halfLength - arrowLength),
                strokeWidth = 2.dp.toPx()
            )

            drawLine(
                color = OrlColour.white,
                start = Offset(centerX, centerY + halfLength),
                end = Offset(centerX, centerY + halfLength + arrowLength),
                strokeWidth = 2.dp.toPx()
            )
        } else {
            // Fixed horizontal ticks left and right of the centre
            drawLine(
                color = OrlColour.white,
                start = Offset(centerX - halfLength, centerY),
                end = Offset(centerX - halfLength - arrowLength, centerY),
                strokeWidth = 2.dp.toPx()
            )

            drawLine(
                color = OrlColour.white,
                start = Offset(centerX + halfLength, centerY),
                end = Offset(centerX + halfLength + arrowLength, centerY),
                strokeWidth = 2.dp.toPx()
            )
        }

        // Screen y grows downward, so subtracting dy lifts the right end for positive angles; at
        // -90° dx is 0 and dy is -halfLength, giving a vertical line from centreY minus to centreY
        // plus halfLength.
        drawLine(
            color = lineColour,
            start = Offset(centerX - dx, centerY + dy),
            end = Offset(centerX + dx, centerY - dy),
            strokeWidth = 2.dp.toPx()
        )

        drawCircle(
            color = lineColour,
            radius = 4.dp.toPx(),
            center = Offset(centerX, centerY)
        )
    }
}
