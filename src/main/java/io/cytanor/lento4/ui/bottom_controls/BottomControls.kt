/*
 * Lays out the camera screen's bottom controls: a zoom selector, then a translucent bar holding
 * the thumbnail, the capture button and the flash and camera toggles, then a row showing the
 * active LUT. The composable holds no state of its own. The caller passes in flash, zoom, capture
 * and mode flags and receives every user action through a callback. Two previews render it in
 * video mode without a LUT and in photo mode with a sample LUT.
 */
package io.cytanor.lento4.ui.bottom_controls

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.cytanor.lento4.R
import io.cytanor.lento4.model.TinyLut
import io.cytanor.lento4.ui.bottom_controls.buttons.ActiveLut
import io.cytanor.lento4.ui.bottom_controls.buttons.CaptureButton
import io.cytanor.lento4.ui.bottom_controls.buttons.PreviewImageButton
import io.cytanor.lento4.ui.components.SmallCircleButton
import io.cytanor.lento4.ui.components.preview.PreviewContainer

/**
 * Stateless, so each visible change needs the caller to pass updated values. iconRotation goes to
 * the zoom selector, the thumbnail and both toggle buttons, so their icons rotate together.
 */
@Composable
fun BottomControls(
    modifier: Modifier = Modifier,
    flashOn: Boolean,
    isFrontCamera: Boolean,
    iconRotation: Float,
    availableZoomLevels: List<Float>,
    zoom: Float,
    onZoomChange: (Float) -> Unit,
    lut: TinyLut?,
    isCapturing: Boolean,
    thumbnail: Bitmap?,
    isVideoMode: Boolean,
    onThumbnailClick: () -> Unit,
    onShowLutSelect: () -> Unit,
    onTimedPhoto: () -> Unit,
    onTakePhoto: () -> Unit,
    onToggleFlash: () -> Unit,
    onToggleCamera: () -> Unit
) {
    Column(modifier = modifier) {
        // Gets the list of zoom levels and the current zoom, and forwards the level the user picks
        // to onZoomChange.
        ZoomSelector(
            availableZoomLevels,
            zoom,
            { onZoomChange(it) },
            modifier = Modifier.padding(bottom = 16.dp),
            rotation = iconRotation
        )
        // A 40% opaque black background sits behind the thumbnail, capture and toggle row, with 32
        // dp of padding below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.4f))
                .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(12.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Spacer(modifier = Modifier.width(8.dp))

                PreviewImageButton(thumbnail, iconRotation, onThumbnailClick)

                Spacer(modifier = Modifier.width(22.dp))

                // This spacer and the one after the capture button have equal weight, so the width
                // left over is split evenly on each side of the capture button.
                Spacer(modifier = Modifier.weight(1f))

                // Gets the inverse of isCapturing as its first argument, and forwards both the
                // timed and the immediate photo callbacks.
                CaptureButton(!isCapturing, onTimedPhoto, onTakePhoto)

                Spacer(modifier = Modifier.weight(1f))

                // In video mode the flash and camera toggles are hidden.
                if(!isVideoMode) {
                    SmallCircleButton(
                        R.drawable.ic_flash_on,
                        rotation = iconRotation,
                        selected = flashOn,
                        onClick = { onToggleFlash() }
                    )

                    Spacer(modifier = Modifier.width(6.dp))

                    // The icon follows isFrontCamera, and selected is always false, so this button
                    // never shows a highlighted state.
                    SmallCircleButton(
                        if (isFrontCamera) R.drawable.ic_front_camera else R.drawable.ic_back_camera,
                        rotation = iconRotation,
                        selected = false,
                        onClick = { onToggleCamera() }
                    )
                }else{
                    // A fixed 102 dp gap fills the right side in video mode, so the weighted
                    // spacers still have a right-hand block to balance against.
                    Spacer(modifier = Modifier.width(102.dp))
                }

                Spacer(modifier = Modifier.width(6.dp))


            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Passes the nullable lut through unchanged, along with the callback that opens LUT
            // selection.
            ActiveLut(lut, onShowLutSelect)
        }
    }
}



@Preview
@Composable
fun BottomControlsNoLUTPreview() {
    PreviewContainer {
        // Renders video mode with no LUT, an empty zoom list and no-op callbacks.
        BottomControls(
            isVideoMode = true,
            iconRotation = 1f,
            isCapturing = false,
            flashOn = false,
            isFrontCamera = false,
            availableZoomLevels = emptyList(),
            zoom = 1f,
            onZoomChange = {},
            lut = null,
            thumbnail = null,
            onShowLutSelect = {},
            onTakePhoto = {},
            onToggleFlash = {},
            onToggleCamera = {},
            onTimedPhoto = {},
            onThumbnailClick = {}
        )
    }
}

@Preview
@Composable
fun BottomControlsPreview() {
    PreviewContainer {
        // Renders photo mode, so the flash and camera toggles appear, with a sample TinyLut in the
        // LUT row.
        BottomControls(
            isVideoMode = false,
            iconRotation = 1f,
            isCapturing = false,
            flashOn = false,
            isFrontCamera = false,
            availableZoomLevels = emptyList(),
            zoom = 1f,
            onZoomChange = {},
            lut = TinyLut("Kodak", "Porta 400", R.drawable.kodak_portra_400_1, false),
            thumbnail = null,
            onShowLutSelect = {},
            onTakePhoto = {},
            onToggleFlash = {},
            onToggleCamera = {},
            onTimedPhoto = {},
            onThumbnailClick = {}
        )
    }
}
