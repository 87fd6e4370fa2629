/*
 * Draws a round, half-transparent button that toggles between cameras; the icon depends on which
 * camera is active and is turned by iconRotation degrees.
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import io.cytanor.lento4.R
import io.cytanor.lento4.ui.OrlColour

@Composable
fun CameraSelectButton(isRearCamera: Boolean, iconRotation: Float, onToggleCamera: () -> Unit){
    // Padding comes before size, so the 16dp start gap lies outside the 56dp circle and the
    // background is painted only on the circle.
    IconButton(
        onClick = onToggleCamera,
        modifier = Modifier
            .padding(start = 16.dp)
            .size(56.dp)
            .background(Color.Black.copy(alpha = 0.3f), CircleShape)
    ) {
        // When the rear camera is active the front-camera icon is shown, and the reverse; only the
        // icon rotates, while the circle stays fixed.
        if (isRearCamera) {
            Icon(
                painter = painterResource(R.drawable.ic_front_camera),
                contentDescription = null,
                modifier = Modifier.rotate(iconRotation),
                tint = OrlColour.white
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_back_camera),
                contentDescription = null,
                modifier = Modifier.rotate(iconRotation),
                tint = OrlColour.white
            )
        }
    }
}
