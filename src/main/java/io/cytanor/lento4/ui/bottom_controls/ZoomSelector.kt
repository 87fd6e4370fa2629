/*
 * Draws a centered row of round buttons, one per zoom ratio, and reports the tapped ratio through
 * onZoomSelected. Every button gets the same animated rotation and a label from formatZoom.
 */
package io.cytanor.lento4.ui.bottom_controls

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.cytanor.lento4.ui.components.SmallCircleButton
import kotlin.math.abs

@Composable
fun ZoomSelector(
    levels: List<Float>,
    selectedZoom: Float,
    onZoomSelected: (Float) -> Unit,
    modifier: Modifier = Modifier,
    rotation: Float = 0f
) {
    // With no levels or a single level there is nothing to choose, so the selector draws nothing.
    if (levels.size <= 1) return

    // Changes to rotation ease over 300 ms instead of snapping.
    val animatedRotation by animateFloatAsState(
        targetValue = rotation,
        animationSpec = tween(durationMillis = 300),
        label = "zoomRotation"
    )

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        levels.forEach { ratio ->
            val isSelected = abs(selectedZoom - ratio) < 0.01f
            SmallCircleButton(
                formatZoom(ratio),
                animatedRotation,
                isSelected
            ) { onZoomSelected(ratio) }
        }
    }
}

// Whole ratios are shown without a decimal part, e.g. "2x" instead of "2.0x"
fun formatZoom(ratio: Float): String {
    val whole = ratio.toLong()
    // toLong truncates, so 0.5 gives 0, which is unequal and prints "0.5x".
    if (ratio == whole.toFloat()) {
        return "${whole}x"
    }
    return "${ratio}x"
}

@Preview
@Composable
fun ZoomSelectorPreview(){
    Row(
        modifier = Modifier
            .background(color = Color.DarkGray)
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Selecting 2f highlights the second of the five buttons.
        ZoomSelector(
            levels = listOf(1f, 2f, 3f, 4f, 5f),
            selectedZoom = 2f,
            onZoomSelected = {}
        )
    }
}
