/*
 * Shows the latest photo as a 56 dp round thumbnail that calls onPreviewClick when tapped, turned
 * by the caller's rotation angle. With no bitmap, a blank 72 dp spacer holds the slot instead.
 */
package io.cytanor.lento4.ui.bottom_controls.buttons

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

@Composable
fun PreviewImageButton(
    bitmap: Bitmap?,
    rotation: Float,
    onPreviewClick: () -> Unit
) {
    if (bitmap != null) {
        // Rotation is last in the chain, so only the drawn image turns while the padding, clip and
        // click area stay fixed. Crop scaling fills the circle whatever the bitmap's aspect ratio.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "Last photo",
            modifier = Modifier
                .padding(start = 16.dp)
                .size(56.dp)
                .clip(CircleShape)
                .clickable { onPreviewClick() }
                .rotate(rotation),
            contentScale = ContentScale.Crop
        )
    } else {
        Spacer(modifier = Modifier.size(72.dp))
    }
}
