/*
 * Draws a histogram as vertical bars on a Compose Canvas. Each bar's height is scaled against the
 * largest value, so the tallest bar fills the canvas height. A preview composable feeds it a
 * synthetic curve inside a fixed-size white box.
 */
package io.cytanor.lento4.ui.bottom_controls

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws nothing for an empty array. Bars are translucent black strokes anchored to the bottom
 * edge.
 */
@Composable
fun Histogram(
    values: IntArray,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        if (values.isEmpty()) return@Canvas

        // At least 1 so an all-zero histogram doesn't divide by zero
        val maxValue = values.max().coerceAtLeast(1).toFloat()

        // Bars are spread so the last one sits on the right edge
        val barWidth = size.width / (values.size - 1)

        // For example, a value of 50 with a max of 200 on a 200 px canvas gives a 50 px bar from y
        // 150 to 200. Because the stroke width equals the spacing, neighbouring bars touch.
        values.forEachIndexed { index, value ->

            val barHeight = (value / maxValue) * size.height

            drawLine(
                color = Color.Black.copy(alpha = 0.4f),
                start = Offset(
                    x = index * barWidth,
                    y = size.height - barHeight
                ),
                end = Offset(
                    x = index * barWidth,
                    y = size.height
                ),
                strokeWidth = barWidth
            )
        }
    }
}

@Composable
fun HistogramPreview() {
    // Sums truncated cosine and sine terms, so index 0 yields 100 + 0 = 100.
    val values = buildList {
        repeat(100) { index ->
            add(
                (100 * kotlin.math.cos(index / 15.0)).toInt()
                        + (100 * kotlin.math.sin(index / 25.0)).toInt()
            )
        }
    }

    Box(modifier = Modifier.background(Color.White)) {
        Histogram(
            values = values.toIntArray(),
            modifier = Modifier
                .width(400.dp)
                .height(200.dp)
        )
    }
}
