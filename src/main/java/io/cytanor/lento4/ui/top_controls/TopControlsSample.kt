/*
 * Shows the TopControls composable in the IDE preview, filled with constant sample values and
 * empty callbacks instead of live camera state.
 */
package io.cytanor.lento4.ui.top_controls

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.cytanor.lento4.model.AspectRatio
import io.cytanor.lento4.model.TinyLut

/**
 * Preview functions take no parameters, so every argument TopControls needs is supplied inline
 * below.
 */
@Preview
@Composable
fun TopControlsSample(){
    // Every input is a literal rather than remembered state, and every callback is an empty
    // lambda, so tapping toggles or dragging sliders in an interactive preview cannot update these
    // inputs; the flags mix true and false to show both states.
    TopControls(
        currentAspectRatio = AspectRatio.Sixteen9,
        iconRotation = 0f,
        onAspectRatio = {},
        anamorphicActive = true,
        onToggleAnamorphic = {},
        isFlashOn = true,
        onToggleFlash = {},
        isRearCamera = true,
        onToggleCamera = {},
        isGrainOn = true,
        onToggleGrain = {},
        grainStrength = .1f,
        onGrainChange = {},
        isHalationOn = false,
        onToggleHalation = {},
        halationStrength = .5f,
        onHalationChange = {},
        selectedLut = TinyLut("", "", -1, true),
        isLutIntensityOn = false,
        onToggleLutIntensity = {},
        lutIntensity = 1f,
        onLutIntensityChange = {},
        exposureActive = true,
        onToggleExposure = {},
        evValue = 1,
        evRange = -12..12,
        evStep = 1f / 3f,
        whiteBalance = WhiteBalance.Auto,
        onEvChange = {},
        onWhiteBalanceChange = {},
        manualFocusSupported = true,
        manualFocusVisible = false,
        onToggleManualFocus = {},
        manualFocusOffset = 0f,
        onManualFocusChange = {},
        onControlsVisible = {}
    )
}
