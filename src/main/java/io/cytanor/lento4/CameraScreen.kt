/*
 * Shows a live camera preview through an OpenGL renderer and takes photos, with exposure, focus,
 * zoom, white-balance and film-look controls laid over it. The renderer creates a SurfaceTexture
 * and reports it into `surfaceTexture`. That triggers the binding effect, which attaches a CameraX
 * Preview and the shared ImageCapture to the chosen lens and routes preview frames into that
 * texture for the renderer to draw. Camera settings live in remembered state and are pushed to the
 * bound camera by effects keyed on both the value and `camera`, so a rebind reapplies them. Until
 * a camera is bound, those effects and the tap handler do nothing.
 */
package io.cytanor.lento4

import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.opengl.GLSurfaceView
import android.view.Surface
import android.widget.Toast
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.cytanor.lento4.ui.OrlColour
import io.cytanor.lento4.ui.bottom_controls.BottomControls
import io.cytanor.lento4.ui.components.DotGridOverlay
import io.cytanor.lento4.ui.components.SpiritLevelOverlay
import io.cytanor.lento4.ui.luts.LUTBottomsheet
import io.cytanor.lento4.ui.top_controls.TopControls
import io.cytanor.lento4.ui.top_controls.WhiteBalance
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Values read from the view model through `by` recompose the screen when they change. Session
 * state is held in `remember`, so it survives recomposition but resets when the screen leaves
 * composition.
 */
@Composable
fun CameraScreen(viewModel: CameraViewModel) {

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val selectedLut by viewModel.selectedLut
    val aspectRatio by viewModel.aspectRatio
    val isFrontCamera by viewModel.isFrontCamera
    val isFlashOn by viewModel.isFlashOn
    val anamorphicActive by viewModel.anamorphicActive
    val captureInProgress by viewModel.captureInProgress
    val lastPhotoThumbnail by viewModel.lastThumbnail
    val lastPhotoUri by viewModel.lastPhotoUri

    val grainVisible     by viewModel.grainVisible
    val grainStrength    by viewModel.grainStrength
    val halationVisible  by viewModel.halationVisible
    val halationStrength by viewModel.halationStrength

    // Null until the AndroidView factory runs, and every `requestRender` goes through `?.`, so
    // render requests made before then are dropped.
    var glSurfaceView by remember { mutableStateOf<GLSurfaceView?>(null) }
    // Set only by the renderer's callback, and a key of the camera-binding effect, so binding
    // waits until the renderer has a texture.
    var surfaceTexture by remember { mutableStateOf<SurfaceTexture?>(null) }
    // A single ImageCapture instance is rebound on every camera switch and is also handed to the
    // orientation listener.
    val capture = remember { ImageCapture.Builder().build() }
    var lutSheetOpen by remember { mutableStateOf(false) }
    var camera by remember { mutableStateOf<Camera?>(null) }
    var focusPoint          by remember { mutableStateOf<Offset?>(null) }
    var availableZoomLevels by remember { mutableStateOf(listOf(1f)) }
    var currentZoomRatio    by remember { mutableFloatStateOf(1f) }
    var countdown by remember { mutableIntStateOf(0) }
    var lutIntensityVisible by remember { mutableStateOf(false) }
    var exposureVisible by remember { mutableStateOf(false) }
    var focusVisible by remember { mutableStateOf(false) }
    // Zero means autofocus; any other value drives manual focus relative to `slideAnchorDistance`.
    var manualFocusOffsetRatio by remember { mutableFloatStateOf(0f) }
    var slideAnchorDistance by remember { mutableFloatStateOf(0f) }
    var isManualFocusActive by remember { mutableStateOf(false) }
    // Holds LENS_INFO_MINIMUM_FOCUS_DISTANCE, in diopters, which is the largest
    // LENS_FOCUS_DISTANCE the lens accepts. Zero disables manual focus.
    var maxLensFocusDistance by remember { mutableFloatStateOf(0f) }
    // Last distance reported while autofocus was settled, written from the session capture
    // callback.
    var lastAfDistance by remember { mutableFloatStateOf(0f) }
    // Counted in steps of `exposureStepEv`: an index of 3 with a step of 1/3 gives +1 EV.
    var exposureIndex by remember { mutableIntStateOf(0) }
    // Placeholder range, used until a bound camera reports its own compensation range.
    var exposureRange by remember { mutableStateOf(-12..12) }
    var exposureStepEv by remember { mutableFloatStateOf(1f / 3f) }
    var whiteBalanceMode by remember { mutableStateOf(WhiteBalance.Auto) }
    var lutIntensity by remember { mutableFloatStateOf(1f) }
    // Kept as the state object rather than delegated, so the orientation listener can write into
    // it.
    val deviceRotationDegrees = remember { mutableFloatStateOf(0f) }
    val coroutineScope = rememberCoroutineScope()
    var topControlsVisible by remember { mutableStateOf(true) }
    val iconRotation by animateFloatAsState(
        targetValue = deviceRotationDegrees.floatValue,
        animationSpec = tween(durationMillis = 300),
        label = "iconRotation"
    )

    // The listener is enabled once for the life of the screen and disabled on dispose.
    DisposableEffect(Unit) {
        val listener = CameraOrientationListener(context, capture, deviceRotationDegrees)
        listener.enable()
        onDispose { listener.disable() }
    }

    // The render callback reads `glSurfaceView` when it is called, so it reaches the view created
    // later by the factory.
    val renderer = remember {
        CameraGLRenderer { glSurfaceView?.requestRender() }.apply {
            onSurfaceTextureAvailable = { st -> surfaceTexture = st }
        }
    }

    // Reads the current state on each call. Processing is requested when a LUT is selected or
    // halation is above zero; grain alone does not set it. With no LUT and halation 0, the flag is
    // false.
    val takePhoto: () -> Unit = {
        val view = glSurfaceView
        val needsProcessing = selectedLut != null || halationStrength > 0f
        val anamorphic = anamorphicActive
        capture.takePicture(
            ContextCompat.getMainExecutor(context),
            PhotoCaptureCallback(needsProcessing, view, viewModel, anamorphic, renderer)
        )
    }

    // Runs for the life of the screen, and every volume-down emission takes a photo.
    LaunchedEffect(Unit) {
        viewModel.volumeDownPressed.collect {
            takePhoto()
        }
    }

    // Reruns on each LUT change. A LUT loads its bitmap and monochrome flag into the renderer, and
    // null clears both. Either way a new grain seed in [0, 10000) is chosen.
    LaunchedEffect(selectedLut) {
        selectedLut?.let { lut ->
            val bitmap = viewModel.loadLutBitmap(lut)
            renderer.setLutBitmap(bitmap)
            renderer.setMonochrome(lut.isMonochrome)
        } ?: run {
            renderer.setLutBitmap(null)
            renderer.setMonochrome(false)
        }
        // Vary the grain per LUT switch
        renderer.setGrainSeed((Math.random() * 10_000.0).toFloat())
        glSurfaceView?.requestRender()
    }

    // Rebinds whenever the texture appears or the lens direction flips. Disposing cancels a
    // provider request that is still pending.
    DisposableEffect(surfaceTexture, isFrontCamera) {
        // With no texture yet there is nothing to route frames into, so the effect does nothing
        // and cleans up nothing.
        val texture = surfaceTexture ?: return@DisposableEffect onDispose { }
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener(
            {
                // A cancelled request has no provider to give: the effect for the new texture or
                // camera binds instead.
                if (future.isCancelled) return@addListener
                val cameraProvider = future.get()
                // Detaches the previous binding's use cases so the same preview type and `capture`
                // can be bound to the newly chosen lens.
                cameraProvider.unbindAll()

                val previewBuilder = Preview.Builder()
                // Track where autofocus settles so manual focus can start from there
                Camera2Interop.Extender(previewBuilder).setSessionCaptureCallback(
                    object : CameraCaptureSession.CaptureCallback() {
                        override fun onCaptureCompleted(
                            session: CameraCaptureSession,
                            request: CaptureRequest,
                            result: TotalCaptureResult
                        ) {
                            // Frames without an AF state are ignored.
                            val afState = result.get(CaptureResult.CONTROL_AF_STATE) ?: return
                            // Scanning frames are skipped, so `lastAfDistance` keeps the last
                            // settled distance rather than one mid-sweep.
                            if (afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED ||
                                afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED
                            ) {
                                result.get(CaptureResult.LENS_FOCUS_DISTANCE)?.let { lastAfDistance = it }
                            }
                        }
                    }
                )
                val preview = previewBuilder.build()
                // On each surface request, the renderer and texture buffer are sized to the
                // camera's resolution, and a new Surface wraps the texture. That Surface is
                // released once CameraX stops using it.
                preview.setSurfaceProvider { request ->
                    renderer.setCameraPreviewSize(request.resolution.width, request.resolution.height)
                    texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                    val surface = Surface(texture)
                    request.provideSurface(surface, ContextCompat.getMainExecutor(context)) { surface.release() }
                }

                val cameraSelector = if (isFrontCamera) {
                    CameraSelector.DEFAULT_FRONT_CAMERA
                } else {
                    CameraSelector.DEFAULT_BACK_CAMERA
                }

                try {
                    // The camera streams only while `lifecycleOwner` is at least started.
                    val boundCamera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, capture)
                    camera = boundCamera

                    // If no zoom state has been published yet, the previous zoom stops stay.
                    val zoomState = boundCamera.cameraInfo.zoomState.value
                    if (zoomState != null) {
                        val minZoom = zoomState.minZoomRatio
                        val maxZoom = zoomState.maxZoomRatio
                        // Keep only the preset zoom stops this camera supports
                        val levels = listOf(0.5f, 0.6f, 1f, 2f, 3f, 5f, 10f).filter { it in minZoom..maxZoom }
                        availableZoomLevels = if (levels.isEmpty()) listOf(1f) else levels
                    }
                    // Only the displayed zoom is reset here; no zoom ratio is sent to the new
                    // camera.
                    currentZoomRatio = 1f

                    val exposureState = boundCamera.cameraInfo.exposureState
                    // When compensation is unsupported, the previous range and step stay. A step
                    // of 1/6 becomes about 0.167 EV.
                    if (exposureState.isExposureCompensationSupported) {
                        val range = exposureState.exposureCompensationRange
                        exposureRange = range.lower..range.upper
                        val step = exposureState.exposureCompensationStep
                        exposureStepEv = step.numerator.toFloat() / step.denominator
                    }
                    // These resets change keys of the exposure and white-balance effects, which
                    // then push the defaults to the new camera.
                    exposureIndex = 0
                    whiteBalanceMode = WhiteBalance.Auto

                    // A missing or unreadable characteristic becomes 0, which turns off manual
                    // focus for this camera.
                    maxLensFocusDistance = try {
                        Camera2CameraInfo.from(boundCamera.cameraInfo)
                            .getCameraCharacteristic(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
                    } catch (e: Exception) {
                        0f
                    }
                    // Manual focus starts over on each bind; the focus effect re-anchors on the
                    // next non-zero offset.
                    manualFocusOffsetRatio = 0f
                    isManualFocusActive = false
                    focusVisible = false
                } catch (e: Exception) {
                    // The old camera was unbound above, so nothing is left to control.
                    camera = null
                    // Binding failed, so the user only gets a short message and the screen keeps
                    // running without a camera.
                    Toast.makeText(context, "Camera unavailable", Toast.LENGTH_SHORT).show()
                }
            },
            ContextCompat.getMainExecutor(context)
        )
        // Cancelling makes the pending listener return early through its `isCancelled` check.
        onDispose { future.cancel(true) }
    }

    LaunchedEffect(anamorphicActive) {
        // An active anamorphic mode widens the image by 1.33; otherwise no stretch is applied.
        renderer.anamorphicStretch = if (anamorphicActive) 1.33f else 1f
        glSurfaceView?.requestRender()
    }

    LaunchedEffect(grainStrength) {
        renderer.grainStrength = grainStrength
        glSurfaceView?.requestRender()
    }

    LaunchedEffect(halationStrength) {
        renderer.halationStrength = halationStrength
        glSurfaceView?.requestRender()
    }

    // Keyed on `camera` as well, so the torch setting is reapplied after every rebind. The same
    // pattern is used for exposure below.
    LaunchedEffect(isFlashOn, camera) {
        camera?.cameraControl?.enableTorch(isFlashOn)
    }

    LaunchedEffect(exposureIndex, camera) {
        camera?.cameraControl?.setExposureCompensationIndex(exposureIndex)
    }

    // Reapply manual focus whenever the offset changes.
    // AF stays off while the offset is non-zero and is re-enabled
    // once the offset returns to zero.
    LaunchedEffect(manualFocusOffsetRatio, camera) {
        // No camera or no manual-focus support makes this a no-op.
        val cam = camera ?: return@LaunchedEffect
        val maxDist = maxLensFocusDistance
        if (maxDist <= 0f) return@LaunchedEffect
        val camera2Control = Camera2CameraControl.from(cam.cameraControl)

        // Continuous autofocus is requested only when leaving manual mode, so repeated zero
        // offsets send nothing.
        if (manualFocusOffsetRatio == 0f) {
            if (isManualFocusActive) {
                isManualFocusActive = false
                camera2Control.setCaptureRequestOptions(
                    CaptureRequestOptions.Builder()
                        .setCaptureRequestOption(
                            CaptureRequest.CONTROL_AF_MODE,
                            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                        .build()
                )
            }
        } else {
            if (!isManualFocusActive) {
                isManualFocusActive = true
                // The anchor is taken once per manual session, so every slide moves relative to
                // the same starting distance.
                slideAnchorDistance = lastAfDistance
            }
            // With anchor 2, max 10 and offset 0.5, the distance is 2 + 0.5 × 5 = 4.5. With offset
            // -1 it is 2 − 5 = -3, which is clamped to 0. An offset of 1 moves half the lens
            // range.
            val effectiveDistance = (slideAnchorDistance +
                manualFocusOffsetRatio * (maxDist * 0.5f))
                .coerceIn(0f, maxDist)
            // Autofocus must be off for a fixed LENS_FOCUS_DISTANCE to hold.
            camera2Control.setCaptureRequestOptions(
                CaptureRequestOptions.Builder()
                    .setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF)
                    .setCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE, effectiveDistance)
                    .build()
            )
        }
    }

    // Sends the selected mode's AWB constant, and runs again after each rebind with the reset Auto
    // mode.
    LaunchedEffect(whiteBalanceMode, camera) {
        val cam = camera ?: return@LaunchedEffect
        val camera2Control = Camera2CameraControl.from(cam.cameraControl)
        camera2Control.setCaptureRequestOptions(
            CaptureRequestOptions.Builder()
                .setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode.awbMode)
                .build()
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The factory runs once and publishes the view into state. In when-dirty mode a frame is
        // drawn only when `requestRender` is called, which the renderer's frame callback and the
        // effects above do.
        AndroidView(
            factory = { ctx ->
                GLSurfaceView(ctx).apply {
                    setEGLContextClientVersion(2)
                    // Asks to keep the EGL context through onPause, so GL resources need not be
                    // rebuilt when the device allows it.
                    preserveEGLContextOnPause = true
                    setRenderer(renderer)
                    renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                    glSurfaceView = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        val tapFocusModifier = Modifier
            .fillMaxSize()
            .pointerInput(camera) {
                detectTapGestures { offset ->
                    val currentCamera = camera ?: return@detectTapGestures
                    focusPoint = offset
                    // Tapping clears the manual offset. Continuous autofocus is turned back on
                    // here, before tap metering starts: the focus effect would only run after it.
                    manualFocusOffsetRatio = 0f
                    // Autofocus is switched back on here directly: the focus effect would only run
                    // after metering had already started.
                    if (isManualFocusActive) {
                        isManualFocusActive = false
                        Camera2CameraControl.from(currentCamera.cameraControl).setCaptureRequestOptions(
                            CaptureRequestOptions.Builder()
                                .setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                                .build()
                        )
                    }
                    // Normalises tap pixels against this full-screen box before the point is
                    // built.
                    val factory = SurfaceOrientedMeteringPointFactory(
                        size.width.toFloat(),
                        size.height.toFloat()
                    )
                    // Meters AF, AE and AWB at the tap; the metering region is cancelled after 5
                    // seconds.
                    val afAction = FocusMeteringAction.Builder(
                        factory.createPoint(offset.x, offset.y),
                        FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE or FocusMeteringAction.FLAG_AWB
                    ).setAutoCancelDuration(5, TimeUnit.SECONDS).build()
                    currentCamera.cameraControl.startFocusAndMetering(afAction)
                }
            }

        // Placed above the GL view and below the overlays and controls composed later, which are
        // hit-tested before it.
        Box(modifier = tapFocusModifier)

        // Hide the focus ring a second after a tap
        LaunchedEffect(focusPoint) {
            if (focusPoint != null) {
                delay(1000)
                focusPoint = null
            }
        }

        focusPoint?.let { pos ->
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Draws a 32 dp ring with a 1.5 dp stroke, centred on the tap.
                drawCircle(
                    color = OrlColour.white,
                    radius = 32.dp.toPx(),
                    center = pos,
                    style = Stroke(width = 1.5.dp.toPx())
                )
            }
        }

        DotGridOverlay()
        SpiritLevelOverlay()

        // Pauses and resumes GL rendering with the host lifecycle. The effect's dispose result is
        // LifecycleRendererDisposable, which is given the owner, observer and renderer.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // After resuming, a frame is requested at once, since when-dirty mode
                        // would otherwise show nothing until the next request.
                        glSurfaceView?.onResume()
                        glSurfaceView?.requestRender()
                    }

                    Lifecycle.Event.ON_PAUSE -> glSurfaceView?.onPause()
                    else -> {}
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            LifecycleRendererDisposable(lifecycleOwner, observer, renderer)
        }


        // LUT intensity goes straight to the renderer and local state, not the view model.
        // Exposure and white-balance callbacks only set state, and the keyed effects send them to
        // the camera.
        TopControls(
            currentAspectRatio = aspectRatio,
            iconRotation = iconRotation,
            onAspectRatio = { viewModel.selectAspectRatio(it) },
            anamorphicActive = anamorphicActive,
            onToggleAnamorphic = { viewModel.setAnamorphic(it) },
            isFlashOn = isFlashOn,
            onToggleFlash = { viewModel.toggleFlash() },
            isRearCamera = !isFrontCamera, // Switch turn off whenever it's on front
            onToggleCamera = { viewModel.toggleCamera() },

            // Effects
            isGrainOn     = grainVisible,
            onToggleGrain   = { viewModel.setGrainVisible(!grainVisible) },
            grainStrength    = grainStrength,
            onGrainChange  = { viewModel.setGrainStrength(it) },

            isHalationOn  = halationVisible,
            onToggleHalation = { viewModel.setHalationVisible(!halationVisible) },
            halationStrength  = halationStrength,
            onHalationChange = { viewModel.setHalationStrength(it) },

            selectedLut = selectedLut,
            isLutIntensityOn = lutIntensityVisible,
            onToggleLutIntensity = { lutIntensityVisible = !lutIntensityVisible },
            lutIntensity = lutIntensity,
            onLutIntensityChange = { intensity ->
                lutIntensity = intensity
                renderer.setLutIntensity(intensity)
                glSurfaceView?.requestRender()
            },

            exposureActive = exposureVisible,
            onToggleExposure = { exposureVisible = !exposureVisible },
            evValue = exposureIndex,
            evRange = exposureRange,
            evStep = exposureStepEv,
            whiteBalance = whiteBalanceMode,
            onEvChange = { exposureIndex = it },
            onWhiteBalanceChange = { whiteBalanceMode = it },

            manualFocusSupported = maxLensFocusDistance > 0f,
            manualFocusVisible = focusVisible,
            onToggleManualFocus = { focusVisible = !focusVisible },
            manualFocusOffset = manualFocusOffsetRatio,
            onManualFocusChange = { manualFocusOffsetRatio = it },
            onControlsVisible = { topControlsVisible = it },
        )

        // Zoom changes are sent to the camera when one is bound; without one, only the displayed
        // ratio changes.
        BottomControls(
            modifier = Modifier.align(Alignment.BottomCenter),
            flashOn = isFlashOn,
            isFrontCamera = isFrontCamera,
            iconRotation = iconRotation,
            availableZoomLevels = availableZoomLevels,
            zoom = currentZoomRatio,
            onZoomChange = {
                camera?.cameraControl?.setZoomRatio(it)
                currentZoomRatio = it
            },
            lut = selectedLut,
            isCapturing = captureInProgress,
            thumbnail = lastPhotoThumbnail,
            isVideoMode = false,
            onThumbnailClick = { lastPhotoUri?.let { uri ->
                context.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "image/*")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                )
            }},
            onShowLutSelect = { lutSheetOpen = true },
            onTimedPhoto = {
                if (countdown == 0) {
                    coroutineScope.launch {
                        for (seconds in 3 downTo 1) {
                            countdown = seconds
                            delay(1000)
                        }
                        countdown = 0
                        takePhoto()
                    }
                }
            },
            onTakePhoto = { takePhoto() },
            onToggleFlash = { viewModel.toggleFlash() },
            onToggleCamera = { viewModel.toggleCamera() },
        )

        // Draws the current countdown digit in the centre while a timer is running.
        if (countdown > 0) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = countdown.toString(),
                    color = OrlColour.white,
                    fontSize = 96.sp
                )
            }
        }

        // The sheet closes on any pick. An entry with resId -1 clears the LUT instead of selecting
        // one.
        if (lutSheetOpen) {
            LUTBottomsheet(
                selectedTabIndex = viewModel.lutTabIndex.intValue,
                onTabSelected = { viewModel.selectLutTab(it) },
                onLut = { lut ->
                    lutSheetOpen = false
                    if (lut.resId == -1) {
                        viewModel.setNoLut()
                    } else {
                        viewModel.selectLut(lut)
                    }
                },
                onDismiss = { lutSheetOpen = false }
            )
        }
    }
}
