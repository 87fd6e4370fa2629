/*
 * Shows a focus-offset slider over -1..1 with a text label above it, and passes each drag value to
 * the caller. It keeps no state of its own. The caller holds the value, and the thumb and label
 * move only when that value is passed back in as focus.
 */
package io.cytanor.lento4.ui.top_controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.lento4.ui.OrlColour
import kotlin.math.abs

/**
 * Focus offset slider from -1 to 1. 0 is auto and values close to 0 snap back to it.
 * Negative = pull focus, positive = push focus.
 */
@Composable
fun FocusControl(
    focus: Float,
    onOffsetChange: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The row's 64dp start padding lines the label up with the slider track, which is inset
        // 64dp on both sides.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 64.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = when { focus == 0f -> "Focus: auto"
                    // Only an exact 0f reads as auto. For example, -0.3 prints "Focus: pull
                    // -0.30". String.format uses the default locale, so the decimal separator can
                    // be a comma.
                    focus < 0f -> "Focus: pull ${String.format("%+.2f", focus)}"; else -> "Focus: push ${String.format("%+.2f", focus)}"
                },
                color = OrlColour.white,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }
        // The comparison is strict, so a drag to 0.03 reports 0f, while 0.05 is reported
        // unchanged.
        Slider(
            value = focus,
            onValueChange = { onOffsetChange(if (abs(it) < 0.05f) 0f else it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 64.dp),
            valueRange = -1f..1f,
            colors = SliderDefaults.colors(
                thumbColor = OrlColour.white,
                activeTrackColor = OrlColour.white,
                inactiveTrackColor = Color.Black.copy(alpha = 0.4f)
            )
        )
    }
}
