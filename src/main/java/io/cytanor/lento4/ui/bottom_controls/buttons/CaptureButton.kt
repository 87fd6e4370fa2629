/*
 * Draws a 72 dp round shutter control made of a white outline ring with a filled white disc
 * inside. While enabled it reports taps and long presses to the caller. When disabled it ignores
 * input and shows a spinning progress indicator over the ring.
 */
package io.cytanor.lento4.ui.bottom_controls.buttons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import io.cytanor.lento4.ui.OrlColour

@Composable
fun CaptureButton(
    enabled: Boolean,
    onLongClick: () -> Unit,
    onClick: () -> Unit
) {
    // Clipping to CircleShape before combinedClickable keeps the press ripple round. Setting
    // enabled to false blocks both tap and long press.
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .combinedClickable(
                enabled = enabled,
                onLongClick = onLongClick,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCircle(
                color = OrlColour.white,
                radius = size.minDimension / 2f,
                style = Stroke(width = 4.dp.toPx())
            )
            // The inner disc's radius is the outer radius minus 8 dp, so 36 - 8 = 28 dp at full
            // size, which leaves a gap inside the 4 dp ring.
            drawCircle(
                color = OrlColour.white,
                radius = (size.minDimension / 2f) - 8.dp.toPx()
            )
        }

        // The disabled state doubles as a busy indicator, drawn on top at the same 72 dp size.
        if (!enabled) {
            CircularProgressIndicator(
                modifier = Modifier.size(72.dp),
                color = MaterialTheme.colorScheme.secondary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
    }
}
