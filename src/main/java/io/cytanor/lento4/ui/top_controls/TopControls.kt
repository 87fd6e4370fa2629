/*
 * Draws the camera screen's top overlay: a row of round toggle buttons, an overflow menu for
 * aspect ratio and anamorphic mode, and a stack of adjustment panels under the row for whichever
 * effects are switched on. All camera and effect state comes in as parameters and every change
 * goes back out through the callbacks, so the caller owns that state. The only state kept here is
 * whether the overlay is shown, the arrow's target angle and whether the menu is open. A separate
 * arrow button sits outside the fading area, so the overlay can always be brought back.
 */
package io.cytanor.lento4.ui.top_controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.lento4.R
import io.cytanor.lento4.model.AspectRatio
import io.cytanor.lento4.model.TinyLut
import io.cytanor.lento4.ui.components.SmallCircleButton
import io.cytanor.lento4.ui.components.preview.PreviewContainerDark

/**
 * Stateless for camera settings: each button or panel only shows the value it is given and calls
 * its callback, so nothing changes on screen until the caller passes a new value back.
 */
@Composable
fun TopControls(
    currentAspectRatio: AspectRatio,
    iconRotation: Float,
    onAspectRatio: (AspectRatio) -> Unit,
    anamorphicActive: Boolean,
    onToggleAnamorphic: (Boolean) -> Unit,
    isFlashOn: Boolean,
    onToggleFlash: () -> Unit,
    isRearCamera: Boolean,
    onToggleCamera: () -> Unit,
    isGrainOn: Boolean,
    onToggleGrain: () -> Unit,
    grainStrength: Float,
    onGrainChange: (Float) -> Unit,
    isHalationOn: Boolean,
    onToggleHalation: () -> Unit,
    halationStrength: Float,
    onHalationChange: (Float) -> Unit,
    selectedLut: TinyLut?,
    isLutIntensityOn: Boolean,
    onToggleLutIntensity: () -> Unit,
    lutIntensity: Float,
    onLutIntensityChange: (Float) -> Unit,
    // Exposure controls
    exposureActive: Boolean,
    onToggleExposure: () -> Unit,
    evValue: Int,
    evRange: IntRange,
    evStep: Float,
    whiteBalance: WhiteBalance,
    onEvChange: (Int) -> Unit,
    onWhiteBalanceChange: (WhiteBalance) -> Unit,
    manualFocusSupported: Boolean,
    manualFocusVisible: Boolean,
    onToggleManualFocus: () -> Unit,
    manualFocusOffset: Float,
    onManualFocusChange: (Float) -> Unit,
    onControlsVisible: (Boolean) -> Unit
) {
    // Kept with remember rather than rememberSaveable, so the overlay shows again whenever this
    // composable leaves the composition and comes back, and after a configuration change.
    var visible by remember { mutableStateOf(true) }
    // Holds the arrow's target angle: 0 while the overlay is shown and 180 while it is hidden. It
    // is set in the same click that flips visible.
    var arrowTargetRotation by remember { mutableStateOf(0f) }
    // Moves the arrow toward the target over 333 ms. Reading .value in the arrow button recomposes
    // it on each animation frame, so a quick second tap turns the arrow back from its current
    // angle.
    val arrowRotation = animateFloatAsState(
        targetValue = arrowTargetRotation,
        animationSpec = tween(durationMillis = 333),
        label = "showHideRotation"
    )
    // Open state of the overflow menu. Picking an aspect ratio or flipping the anamorphic switch
    // does not reset it, so the menu stays open until it is dismissed or the overflow button is
    // tapped again.
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = Modifier
        .fillMaxWidth()
        .statusBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // Fades the whole panel in and out over 666 ms, twice the arrow's time. The arrow button
        // is a sibling drawn after this block, so it is not faded out.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(tween(666)),
            exit = fadeOut(tween(666))
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Fixed 40 dp gap at the row's start. The arrow button below uses the same 16
                    // dp start and 8 dp top padding as this row, so it lands on this gap and no
                    // toggle button slides under it.
                    Spacer(modifier = Modifier.size(40.dp))

                    // This weight and the one after the exposure button split the leftover width
                    // equally, which centres the toggle buttons between the arrow gap and the
                    // overflow button.
                    Spacer(modifier = Modifier.weight(1f))

                    SmallCircleButton(R.drawable.ic_hal, iconRotation, isHalationOn) {
                        onToggleHalation.invoke()
                    }

                    // The LUT button appears only while a LUT is selected. The LUT panel further
                    // down checks only isLutIntensityOn, not selectedLut.
                    if(selectedLut != null){
                        SmallCircleButton(R.drawable.ic_lut, iconRotation, isLutIntensityOn) {
                            onToggleLutIntensity.invoke()
                        }
                    }

                    SmallCircleButton(icon = R.drawable.ic_grain, rotation = iconRotation, selected = isGrainOn) {
                        onToggleGrain.invoke()
                    }

                    // Hidden on cameras without manual focus. The panel below checks the same flag
                    // as well, so a manualFocusVisible of true has no effect when focus is not
                    // supported.
                    if(manualFocusSupported) {
                        SmallCircleButton(
                            icon = R.drawable.ic_focus,
                            rotation = iconRotation,
                            selected = manualFocusVisible,
                        ) {
                            onToggleManualFocus()
                        }
                    }

                    SmallCircleButton(R.drawable.ic_exposure_temp, iconRotation, exposureActive) {
                        onToggleExposure.invoke()
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    // Wraps the overflow button so that the DropdownMenu anchors to this box, and
                    // so to the button, rather than to the whole row.
                    Box(contentAlignment = Alignment.TopStart) {
                        SmallCircleButton(icon = R.drawable.ic_overflow, selected = false) {
                            expanded = !expanded
                        }

                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false }
                        ) {
                            Text(
                                "Aspect ratio:",
                                modifier = Modifier
                                    .padding(start = 8.dp, top = 8.dp),
                                fontSize = 10.sp,
                                fontFamily = FontFamily.Monospace
                            )
                            // Builds one radio row per AspectRatio entry, in declaration order.
                            // For example, if currentAspectRatio is Sixteen9, only that row gets
                            // selected = true.
                            AspectRatio.entries.forEach {
                                val selected = currentAspectRatio == it
                                // selectable is put on the whole 48 dp row with Role.RadioButton,
                                // so a tap anywhere on the row, label included, picks the ratio
                                // and accessibility services read it as one radio option.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(48.dp)
                                        .selectable(
                                            selected = selected,
                                            onClick = {
                                                onAspectRatio.invoke(it)
                                            },
                                            role = Role.RadioButton
                                        ).padding(horizontal = 8.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // onClick is null because the row's selectable handles the
                                    // tap. A second handler here would take clicks on the circle
                                    // away from the row's.
                                    RadioButton(
                                        selected = selected,
                                        onClick = null
                                    )
                                    Text(
                                        text = it.label,
                                        modifier = Modifier
                                            .padding(start = 6.dp),
                                        fontSize = 10.sp,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }

                            HorizontalDivider(modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp))

                            Row(
                                modifier = Modifier
                                    .padding(horizontal = 8.dp)
                                    .height(48.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(text = "Anamorphic", fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                                // Sends the negation of the anamorphicActive parameter and ignores
                                // the value the switch hands to the lambda. The two are the same
                                // while the parameter matches what the switch shows.
                                Switch(checked = anamorphicActive, onCheckedChange = {
                                    onToggleAnamorphic.invoke(!anamorphicActive)
                                }, modifier = Modifier.padding(start = 6.dp))
                            }
                        }
                    }
                }

                // The panels stack in this fixed order: halation, LUT intensity, grain, focus,
                // exposure. Each has its own boolean, so any mix can be open at once and each adds
                // its own bottom padding.
                if (isHalationOn) {
                    HalationControl(
                        strength = halationStrength,
                        onValueChange = { onHalationChange.invoke(it) },
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                }

                if (isLutIntensityOn) {
                    LutIntensityControl(
                        lutIntensity = lutIntensity,
                        onLutIntensityChange = { onLutIntensityChange.invoke(it) },
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                }

                if (isGrainOn) {
                    GrainControl(
                        grain = grainStrength,
                        onStrengthChange = { onGrainChange.invoke(it) },
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                }

                // Needs both flags, the same check as for the focus button, so the panel never
                // shows for a camera without manual focus.
                if (manualFocusSupported && manualFocusVisible) {
                    FocusControl(
                        focus = manualFocusOffset,
                        onOffsetChange = onManualFocusChange,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                }

                if (exposureActive) {
                    // evValue is passed as evIndex together with evRange and evStep. How the index
                    // becomes an exposure value is left to ExposureControls.
                    ExposureControls(
                        iconRotation = iconRotation,
                        evIndex = evValue,
                        evRange = evRange,
                        evStep = evStep,
                        whiteBalance = whiteBalance,
                        onEvChange = onEvChange,
                        onWhiteBalanceChange = onWhiteBalanceChange,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                }
            }
        }

        // Declared after the AnimatedVisibility, so it is drawn on top of the row and stays
        // tappable while the rest is faded out.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(start = 16.dp, top = 8.dp)
        ) {
            // The arrow's image turns with arrowRotation, not with iconRotation like the other
            // buttons.
            SmallCircleButton(R.drawable.ic_down, arrowRotation.value, false) {
                // The order here matters: visible flips first, then the arrow target is set from
                // the new value, then the caller is told that value. For example, one tap on a
                // shown overlay sets visible to false, the target to 180 and calls
                // onControlsVisible(false).
                visible = !visible
                if (visible) {
                    arrowTargetRotation = 0f
                } else {
                    arrowTargetRotation = 180f
                }
                onControlsVisible(visible)
            }
        }
    }
}

/**
 * Shows the default layout with every panel closed. With manualFocusSupported true and selectedLut
 * null, the row shows the focus button but no LUT button.
 */
@Preview
@Composable
fun TopControlsPreview() {
    PreviewContainerDark {
        TopControls(
            currentAspectRatio = AspectRatio.Sixteen9,
            iconRotation = 0f,
            onAspectRatio = {},
            anamorphicActive = false,
            onToggleAnamorphic = {},
            isFlashOn = false,
            onToggleFlash = {},
            isRearCamera = false,
            onToggleCamera = {},
            grainStrength = 0.5f,
            isGrainOn = false,
            onToggleGrain = {},
            onGrainChange = {},
            isHalationOn = false,
            halationStrength = 0.5f,
            onToggleHalation = {},
            onHalationChange = {},
            selectedLut = null,
            isLutIntensityOn = false,
            onToggleLutIntensity = {},
            lutIntensity = 100f,
            onLutIntensityChange = {},
            // Exposure preview state
            exposureActive = false,
            onToggleExposure = {},
            evValue = 0,
            evRange = -6..6,
            evStep = 1f/3f,
            whiteBalance = WhiteBalance.Auto,
            onEvChange = {},
            onWhiteBalanceChange = {},
            manualFocusSupported = true,
            manualFocusVisible = false,
            onToggleManualFocus = {},
            manualFocusOffset = 0.5f,
            onManualFocusChange = {},
            onControlsVisible = { }
        )
    }
}
