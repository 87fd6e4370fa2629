/*
 * Draws a full-size grid of faint white dots 48 dp apart, centred so the leftover margin splits
 * evenly between opposite edges.
 */
package io.cytanor.lento4.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import io.cytanor.lento4.ui.OrlColour

@Composable
fun DotGridOverlay(modifier: Modifier = Modifier) {
    val dotColour = OrlColour.white.copy(alpha = 0.3f)
    val dotRadius = 1.5.dp

    Canvas(modifier = modifier.fillMaxSize()) {
        val dotSpacing = 48.dp.toPx()
        val radius = dotRadius.toPx()
        val cols = (size.width / dotSpacing).toInt()
        val rows = (size.height / dotSpacing).toInt()
        // With a 1000 px width and 120 px spacing, cols is 8 and startX is 20, so dots land at 20
        // through 980.
        val startX = (size.width - cols * dotSpacing) / 2f
        val startY = (size.height - rows * dotSpacing) / 2f

        // Inclusive ranges give cols + 1 dots across and rows + 1 down.
        for (y in 0..rows) {
            for (x in 0..cols) {
                drawCircle(
                    color = dotColour,
                    radius = radius,
                    center = Offset(startX + x * dotSpacing, startY + y * dotSpacing)
                )
            }
        }
    }
}
