package io.cytanor.lento4.ui.top_controls

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.cytanor.lento4.model.AspectRatio
import io.cytanor.lento4.model.TinyLut

/**
 * Preview entry point for the IDE. It takes no parameters, so the tooling can render it without
 * being given any arguments.
 */
@Preview
@Composable
fun TopControlsSample(){
    // Every callback is a no-op and every value is a constant, so the controls render with the
    // values passed here and never change when clicked in the preview.
    TopControls(
        aspectRatio = AspectRatio.Sixteen9,
        0f,
        onAspectRatioChange = {},
        glideEnabled = true,
        onGlideToggle = {},
        torchEnabled = true,
        onTorchToggle = {},
        fpsEnabled = true,
        onFpsToggle = {},
        star4kEnabled = true,
        onStar4kToggle = {},
        iso = 1f,
        onIsoSelected = {},
        showOverlayPreview = false,
        onOverlaPreview = {},
        glideSpeed = .5f,
        onGlideSpeedChanged = { },
        lut = TinyLut("", "", -1, true),
        shutterSpeedEnabled = true,
        onShutterSpeedToggle = {},
        shutterSpeed = 50f,
        onShutterSpeedSelected = {},
        multiShotEnabled = true,
        onMultiShotToggle = {},
        multiShotCount = 1,
        multiShotOptions = 1..5,
        evCompensation = 1f,
        whiteBalance = WhiteBalance.Auto,
        onWhiteBalanceSelected = {},
        onEvCompensationSelected = {},
        exposureMeteringEnabled = true,
        soundsOnEnabled = true,
        cycleSounds = {},
        countdown = 0f,
        onCountdownSelected ={},
        onGridToggle = {}
    )
}
