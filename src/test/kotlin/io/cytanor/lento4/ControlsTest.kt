/*
 * Drives the camera screen through Compose UI tests under Robolectric and checks that each control
 * reaches its target: stored preferences, the view model, the renderer, or the bound CameraX
 * camera. Each test launches MainActivity through AppHarness and waits until the camera is bound.
 * It then clicks top-bar, bottom or panel buttons. Settings travel to the store, the camera and
 * the renderer asynchronously, so results are polled with waitUntil. The persistence tests close
 * the first scenario and relaunch to read values back. HeldCameraManager replaces the camera
 * manager in one test to hold back CameraX's camera list.
 */
package io.cytanor.lento4

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CameraMetadata
import android.os.Looper
import android.view.Surface
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.TorchState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.cytanor.lento4.AppHarness.bottomButtons
import io.cytanor.lento4.AppHarness.panelButtons
import io.cytanor.lento4.AppHarness.shutter
import io.cytanor.lento4.AppHarness.slide
import io.cytanor.lento4.AppHarness.topBar
import io.cytanor.lento4.AppHarness.waitForPhoto
import io.cytanor.lento4.AppHarness.waitUntilBound
import io.cytanor.lento4.stubs.HostCamera
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ControlsTest {
    /**
     * An empty rule starts no activity. AppHarness.launch starts MainActivity and the rule then
     * finds its composition, so finders and waitUntil only work inside a launch block.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = AppHarness.shutdown()

    /**
     * Reads the value the app has asked for through Camera2 interop on the bound camera, not one
     * read back from a capture result. It is null while the app has not set that key.
     */
    private fun requestOption(scenario: androidx.test.core.app.ActivityScenario<MainActivity>, key: CaptureRequest.Key<*>): Any? =
        Camera2CameraControl.from(AppHarness.camera(scenario).cameraControl).captureRequestOptions.getCaptureRequestOption(key)

    @Test
    fun aspectRatioIsChosenAndComesBack() {
        // The last top-bar button opens the ratio choices. The stored value is the enum constant's
        // name, Sixteen9, which the relaunch turns back into AspectRatio.Sixteen9.
        AppHarness.launch().use {
            compose.waitUntilBound()
            compose.topBar().last().performClick()
            compose.onNodeWithText("16:9").performClick()
            compose.onNodeWithText("16:9").assertIsSelected()
            compose.waitUntil(5_000) { AppHarness.stored("aspect_ratio") == "Sixteen9" }
        }
        AppHarness.relaunch().use {
            compose.waitUntilBound()
            compose.topBar().last().performClick()
            // After relaunch the view model gets the stored ratio asynchronously, so the selection
            // is asserted only once the value has arrived.
            compose.waitUntil(5_000) { AppHarness.viewModel(it).aspectRatio.value == io.cytanor.lento4.model.AspectRatio.Sixteen9 }
            compose.onNodeWithText("16:9").assertIsSelected()
        }
    }

    @Test
    fun torchTurnsOnAndTheFrontCameraTurnsItOff() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // Taken before the switch, so it still reports the back camera's torch after the front
            // camera is bound.
            val back = AppHarness.camera(scenario).cameraInfo
            compose.bottomButtons()[0].performClick()
            compose.waitUntil(5_000) { back.torchState.value == TorchState.ON }
            // The back camera shows six top-bar buttons. The front camera, which HostCamera gives
            // only CONTROL_AF_MODE_OFF and no AF regions, leaves five.
            assertEquals(6, compose.topBar().size)

            compose.bottomButtons()[1].performClick()
            // The front camera has no zoom stops and no manual focus.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("2x").fetchSemanticsNodes().isEmpty() }
            compose.waitUntil(5_000) { compose.topBar().size == 5 }
            assertFalse(AppHarness.viewModel(scenario).isFlashOn.value)
            compose.waitUntil(5_000) { back.torchState.value == TorchState.OFF }
        }
    }

    /** The camera manager, but CameraX's start waits at its camera list until the test lets it go. */
    @Implements(CameraManager::class)
    class HeldCameraManager : ShadowCameraManager() {
        /**
         * The result of await is ignored. If no test counts the latch down, the list is returned
         * anyway after ten seconds instead of hanging the run.
         */
        @Implementation
        override fun getCameraIdList(): Array<String> {
            held.await(10, TimeUnit.SECONDS)
            return super.getCameraIdList()
        }

        companion object {
            /**
             * Shared by every instance through the companion. A latch cannot be re-armed, so each
             * test that uses it sets a fresh one. Once it is counted down, later calls pass
             * straight through.
             */
            var held = CountDownLatch(1)
        }
    }

    @Test
    @Config(shadows = [HeldCameraManager::class])
    fun switchingBeforeTheCameraIsReadyBindsTheFrontCamera() {
        HeldCameraManager.held = CountDownLatch(1)
        AppHarness.launch().use { scenario ->
            // The back camera's request is still pending when the switch replaces it.
            AppHarness.viewModel(scenario).toggleCamera()
            // Lets the toggle's UI work settle while the camera start is still held; countDown
            // then releases it.
            compose.waitForIdle()
            HeldCameraManager.held.countDown()
            compose.shutter().performClick()
            compose.waitForPhoto(scenario)
            // The shutter may beat the front camera's binding, which lands on the main looper.
            val capture = HostCamera.stills.last()
            // Robolectric's paused main looper runs posted work only when idled, so each poll
            // idles it to let the pending front-camera binding run.
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); capture.camera != null }
            assertEquals(CameraSelector.LENS_FACING_FRONT, capture.camera!!.cameraInfo.lensFacing)
        }
    }

    @Test
    fun grainAndHalationPanelsSetStrengthsThatComeBack() {
        AppHarness.launch().use {
            compose.waitUntilBound()
            // Index 2 toggles the grain panel and index 1 the halation panel. Grain reads with one
            // decimal and halation with two, starting from 0.1 and 0.00.
            compose.topBar()[2].performClick()
            compose.onNodeWithText("Grain level: 0.1").assertExists()
            compose.slide(0.2f)
            compose.onNodeWithText("Grain level: 0.2").assertExists()
            compose.topBar()[2].performClick()
            compose.topBar()[1].performClick()
            compose.onNodeWithText("Halation: 0.00").assertExists()
            compose.slide(0.5f)
            compose.onNodeWithText("Halation: 0.50").assertExists()
            // The last of the writes, which the store takes in order.
            compose.waitUntil(5_000) { AppHarness.stored("halation_strength") == 0.5f }
        }
        AppHarness.relaunch().use {
            // There is no click here: the test expects the halation panel, which was open last, to
            // be open again on its own, and the grain panel to be closed.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Halation: 0.50").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText("Grain level", substring = true).assertCountEquals(0)
            compose.topBar()[2].performClick()
            compose.onNodeWithText("Grain level: 0.2").assertExists()
            val renderer = AppHarness.renderer()
            compose.waitUntil(5_000) { renderer.grainStrength == 0.2f && renderer.halationStrength == 0.5f }
        }
    }

    @Test
    fun exposureFollowsTheCameraStepAndWhiteBalanceReachesTheCamera() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // Index 4 opens exposure. With HostCamera's step of 1/2 EV and range of -6 to 6,
            // slide(2f) gives index 2, shown as +1.0, and slide(-1f) gives index -1, shown as
            // -0.5.
            compose.topBar()[4].performClick()
            compose.onNodeWithText("Exposure: ±0").assertExists()
            compose.slide(2f)
            // The back camera's step is 1/2 EV.
            compose.onNodeWithText("Exposure: +1.0").assertExists()
            compose.waitUntil(5_000) { AppHarness.camera(scenario).cameraInfo.exposureState.exposureCompensationIndex == 2 }
            compose.slide(-1f)
            compose.onNodeWithText("Exposure: -0.5").assertExists()
            // Auto, daylight, cloudy, tungsten, fluorescent sit under the slider.
            val whiteBalance = compose.panelButtons()
            assertEquals(5, whiteBalance.size)
            // Index 2 is cloudy, which the camera receives as CONTROL_AWB_MODE_CLOUDY_DAYLIGHT
            // through Camera2 interop.
            whiteBalance[2].performClick()
            compose.waitUntil(5_000) { requestOption(scenario, CaptureRequest.CONTROL_AWB_MODE) == CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT }
        }
    }

    @Test
    fun manualFocusPushesTheLensAndATapRefocuses() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // Index 3 opens focus. A value as small as 0.03 still reads auto. At 0.5 the app turns
            // AF off and sets a lens distance.
            compose.topBar()[3].performClick()
            compose.slide(0.03f)
            compose.onNodeWithText("Focus: auto").assertExists()
            compose.slide(0.5f)
            compose.onNodeWithText("Focus: push +0.50").assertExists()
            compose.waitUntil(5_000) { requestOption(scenario, CaptureRequest.CONTROL_AF_MODE) == CameraMetadata.CONTROL_AF_MODE_OFF }
            // From autofocus's last distance (none yet: 0) half the lens's 10 diopters times 0.5.
            assertEquals(2.5f, requestOption(scenario, CaptureRequest.LENS_FOCUS_DISTANCE))

            // A tap on the preview returns the camera to autofocus with continuous-picture AF.
            compose.onRoot().performTouchInput { click(Offset(200f, 500f)) }
            compose.onNodeWithText("Focus: auto").assertExists()
            compose.waitUntil(5_000) { requestOption(scenario, CaptureRequest.CONTROL_AF_MODE) == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE }
            // The focus ring, 32 px round the tap.
            val ring = AppHarness.snapshot(scenario)
            // The tap is at x 200, so a ring 32 px round it crosses row 500 near x 232. The
            // columns 229 to 235 leave room for the stroke's width.
            assertTrue((229..235).any { Color.red(ring.getPixel(it, 500)) > 120 })
            // Moves Compose's clock on by 1.1 s; by then the ring must be gone.
            compose.mainClock.advanceTimeBy(1_100)
            val later = AppHarness.snapshot(scenario)
            assertFalse((229..235).any { Color.red(later.getPixel(it, 500)) > 120 })
        }
    }

    @Test
    fun zoomStopSetsTheZoomRatio() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // The 2x stop lies inside the back camera's 0.5 to 8 zoom range set in HostCamera.
            compose.onNodeWithText("2x").performClick()
            compose.waitUntil(5_000) { AppHarness.camera(scenario).cameraInfo.zoomState.value?.zoomRatio == 2f }
        }
    }

    private fun centre(scenario: androidx.test.core.app.ActivityScenario<MainActivity>) =
        AppHarness.snapshot(scenario).let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun aDeviceTurnTurnsTheCaptureAndTheSpiritLevelShowsLevel() {
        // The accelerometer is added to the shadow sensor manager before launch, so it is already
        // present when the screen looks for it.
        val sensors = AppHarness.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        // Sends one reading to every registered listener, then waits for Compose to settle, so the
        // next snapshot shows the new tilt.
        fun tilt(x: Float, y: Float) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, 0f)).build()
            )
            compose.waitForIdle()
        }
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // Upright and level: the level line is green at the centre.
            tilt(0f, 9.8f)
            var centre = centre(scenario)
            assertTrue(Color.green(centre) > 120 && Color.red(centre) < 50)
            // An x of 3 against a y of 9 is about 18 degrees off upright (the arctangent of 1/3),
            // enough for red to show at the centre.
            tilt(3f, 9f)
            centre = centre(scenario)
            assertTrue(Color.red(centre) > 50)

            // Turned on its side: the capture rotation follows, and the photo comes out landscape.
            tilt(-9.8f, 0f)
            compose.shutter().performClick()
            compose.waitUntil(5_000) { HostCamera.stills.isNotEmpty() }
            assertEquals(Surface.ROTATION_270, HostCamera.stills.last().targetRotation)
        }
    }

    @Test
    fun theArrowHidesTheTopBarAndBringsItBack() {
        AppHarness.launch().use {
            compose.waitUntilBound()
            // Index 0 is the arrow. Hiding leaves it as the only top-bar button, and a second
            // click brings all six back.
            compose.topBar()[0].performClick()
            compose.waitUntil(5_000) { compose.topBar().size == 1 }
            compose.topBar()[0].performClick()
            compose.waitUntil(5_000) { compose.topBar().size == 6 }
        }
    }
}
