/*
 * Draws a labelled slider for halation strength. The caller holds the value and gets each new one
 * through onValueChange, so the thumb shows whatever the caller passes back in.
 */
package io.cytanor.lento4.ui.top_controls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.lento4.ui.OrlColour

/**
 * Halation strength slider, stateless like GrainControl. The range starts at 0, which turns
 * halation off.
 */
@Composable
fun HalationControl(
    strength: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // Two decimals and a monospace font keep the label's width steady while the thumb moves:
        // 0.5 reads as 0.50.
        Text(
            text = "Halation: ${"%.2f".format(strength)}",
            modifier = Modifier.padding(start = 64.dp),
            color = OrlColour.white,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
        )
        // The range is 0 to 1 with no steps, so every drag position sends its own float.
        Slider(
            value = strength,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 64.dp),
            valueRange = 0f..1f,
            colors = SliderDefaults.colors(
                thumbColor = OrlColour.white,
                activeTrackColor = OrlColour.white,
                inactiveTrackColor = Color.Black.copy(alpha = 0.4f),
            ),
        )
    }
}
