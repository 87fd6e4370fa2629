/*
 * A Compose control that shows the current LUT intensity as a small monospace label above a white
 * slider from 0 to 1. It keeps no state of its own: the caller passes the value in and gets each
 * drag update through the callback, so the slider only moves if the caller feeds the new value
 * back.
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

@Composable
fun LutIntensityControl(
    lutIntensity: Float,
    onLutIntensityChange: (Float) -> Unit,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 64dp start padding matches the slider's 64dp side inset below, so the label starts
        // where the track begins.
        Row (modifier = Modifier
            .fillMaxWidth()
            .padding(start = 64.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ){
            // The Float is shown unformatted, so 0.5 reads "0.5", but a dragged value may show
            // many decimal digits.
            Text(
                text = "LUT intensity: $lutIntensity",
                color = OrlColour.white,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }
        // Every drag step goes straight to the callback, with no rounding or debounce here.
        Slider(
            value = lutIntensity,
            onValueChange = onLutIntensityChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 64.dp),
            valueRange = 0f..1f,
            colors = SliderDefaults.colors(
                thumbColor = OrlColour.white,
                activeTrackColor = OrlColour.white,
                inactiveTrackColor = Color.Black.copy(alpha = 0.4f)
            )
        )
    }
}
