/*
 * Draws an exposure-compensation slider with its label and a row of white-balance buttons, holding
 * no state of its own. The caller supplies the current EV index, its range and step size, and the
 * selected WhiteBalance. Slider drags are rounded to whole indices and passed to onEvChange, and a
 * button tap passes that button's WhiteBalance to onWhiteBalanceChange. formatEv turns the index
 * and step into the signed EV text shown above the slider.
 */
package io.cytanor.lento4.ui.top_controls

import android.hardware.camera2.CameraMetadata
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
import io.cytanor.lento4.R
import io.cytanor.lento4.ui.OrlColour
import io.cytanor.lento4.ui.components.SmallCircleButton
import kotlin.math.roundToInt

@Composable
fun ExposureControls(
    iconRotation: Float,
    evIndex: Int,
    evRange: IntRange,
    evStep: Float,
    whiteBalance: WhiteBalance,
    onEvChange: (Int) -> Unit,
    onWhiteBalanceChange: (WhiteBalance) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 64dp start padding lines the label up with the slider's 64dp horizontal padding
        // below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 64.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "Exposure: ${formatEv(evIndex, evStep)}",
                color = OrlColour.white,
                fontSize = 10.sp,
                fontFamily = FontFamily.Monospace
            )
        }

        // With steps = 0 the slider is continuous and reports fractional values, which roundToInt
        // snaps to the nearest index (1.6 becomes 2). A drag can therefore call onEvChange
        // repeatedly with the same index.
        Slider(
            value = evIndex.toFloat(),
            onValueChange = { onEvChange(it.roundToInt()) },
            valueRange = evRange.first.toFloat()..evRange.last.toFloat(),
            steps = 0,
            colors = SliderDefaults.colors(
                thumbColor = OrlColour.white,
                activeTrackColor = OrlColour.white,
                inactiveTrackColor = Color.Black.copy(alpha = .4f)
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 64.dp),
        )

        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(top = 6.dp, bottom = 8.dp)
        ) {
            // One button per WhiteBalance entry, in declaration order; only the entry equal to
            // whiteBalance is drawn as selected, and iconRotation is applied to every button.
            WhiteBalance.entries.forEach { option ->
                val selected = whiteBalance == option
                // The icon is picked from the entry's camera2 AWB mode constant, not from the
                // entry itself.
                when(option.awbMode){
                    CameraMetadata.CONTROL_AWB_MODE_AUTO -> SmallCircleButton(icon = R.drawable.ic_auto_white_balance, rotation = iconRotation, selected = selected, onClick = { onWhiteBalanceChange(option) })
                    CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT -> SmallCircleButton(icon = R.drawable.ic_tungsten, rotation = iconRotation, selected = selected, onClick = { onWhiteBalanceChange(option) })
                    CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT -> SmallCircleButton(icon = R.drawable.ic_fluorescent, rotation = iconRotation, selected = selected, onClick = { onWhiteBalanceChange(option) })
                    CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT -> SmallCircleButton(icon = R.drawable.ic_daylight, rotation = iconRotation, selected = selected, onClick = { onWhiteBalanceChange(option) })
                    CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT -> SmallCircleButton(icon = R.drawable.ic_cloud, rotation = iconRotation, selected = selected, onClick = { onWhiteBalanceChange(option) })
                    // Modes without an icon fall back to a text label
                    else -> SmallCircleButton(text = option.label, rotation = iconRotation, selected = selected, onClick = { onWhiteBalanceChange(option) })
                }

            }
        }
    }
}

/**
 * The EV value is index times step. Results within ±0.01 show "±0", so a tiny product never prints
 * as "+0.0" or "-0.0". For example, index -2 with step 0.333 gives -0.666, shown as "-0.7", and
 * index 3 with step 0.5 gives "+1.5". A zero step returns "±0" before any multiplication.
 */
private fun formatEv(index: Int, step: Float): String {
    if(step == 0f) return "±0"
    val ev = index * step
    return when {
        ev > 0.01f -> "+%.1f".format(ev)
        ev < -0.01f -> "%.1f".format(ev)
        else -> "±0"
    }
}
