/*
 * Shows a labelled slider for a grain value without holding any state: it displays the `grain` it
 * is given and passes each drag to `onStrengthChange`, so the caller must store the new value for
 * the thumb and label to move.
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
fun GrainControl(
    grain: Float,
    onStrengthChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // The 64dp start padding matches the slider's 64dp side padding, so the label begins above
        // the left end of the track.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 64.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            // The raw Float goes straight into the text, so a dragged value can show many digits,
            // such as "Grain level: 0.12345679".
            Text(
                text = "Grain level: $grain",
                color = OrlColour.white,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace,
            )
        }

        // With no steps set, values run continuously from 0.01 to 0.3, and the callback fires for
        // each new value during a drag.
        Slider(
            value = grain,
            onValueChange = onStrengthChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 64.dp),
            valueRange = 0.01f..0.3f,
            colors = SliderDefaults.colors(
                thumbColor = OrlColour.white,
                activeTrackColor = OrlColour.white,
                inactiveTrackColor = Color.Black.copy(alpha = 0.4f),
            ),
        )
    }
}
