/*
 * Shows a round, translucent black icon button that calls onToggleGrain when tapped. It keeps no
 * state of its own, and the caller's grainEnabled value picks which icon appears.
 */
package io.cytanor.lento4.ui.bottom_controls.buttons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import io.cytanor.lento4.R
import io.cytanor.lento4.ui.OrlColour

@Composable
fun GrainButton(
    grainEnabled: Boolean,
    onToggleGrain: () -> Unit
) {
    // Padding comes before size and background, so the 16 dp end margin sits outside the 56 dp
    // dark circle.
    val grainModifier = Modifier
        .padding(end = 16.dp)
        .size(56.dp)
        .background(
            color = Color.Black.copy(alpha = 0.3f),
            shape = CircleShape
        )
    IconButton(
        onClick = onToggleGrain,
        modifier = grainModifier
    ) {
        // While grain is on, the "off" glyph is shown, so the icon depicts what a tap will do.
        Icon(
            painter = painterResource(
                id = if (grainEnabled) R.drawable.ic_grain_off else R.drawable.ic_grain
            ),
            contentDescription = null,
            tint = OrlColour.white
        )
    }
}
