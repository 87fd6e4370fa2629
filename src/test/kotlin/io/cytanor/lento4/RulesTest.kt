/*
 * Tests rules that need no camera screen: zoom labels, orientation bands, LUT JSON round trips,
 * the fallback for an unknown stored aspect ratio, and the crop and stretch applied when a still
 * is saved. CameraViewModel and CameraOrientationListener are built directly on the Robolectric
 * application. The file has no Compose rule, so until stands in for waitUntil.
 */
package io.cytanor.lento4

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.OrientationEventListener
import android.view.Surface
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.mutableFloatStateOf
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.cytanor.lento4.model.AspectRatio
import io.cytanor.lento4.model.Luts
import io.cytanor.lento4.model.TinyLut
import io.cytanor.lento4.ui.bottom_controls.formatZoom
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {

    /**
     * Up to 400 rounds of 25 ms each, about ten seconds. Each round first idles Robolectric's
     * paused main looper so that posted work can run.
     */
    private fun until(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met")
    }

    @Test
    fun zoomLabelsDropAWholeRatiosDecimals() {
        // Whole ratios lose their .0, so 2f gives 2x, while 0.5 and 2.5 keep one decimal.
        assertEquals("2x", formatZoom(2f))
        assertEquals("0.5x", formatZoom(0.5f))
        assertEquals("2.5x", formatZoom(2.5f))
    }

    @Test
    fun orientationBandsSetTheCaptureRotation() {
        val capture = ImageCapture.Builder().build()
        val iconRotation = mutableFloatStateOf(0f)
        val listener = CameraOrientationListener(AppHarness.app, capture, iconRotation)
        // Each band is tested at its edges: 45 to 134 gives ROTATION_270 with the icon at -90, 135
        // gives ROTATION_180, 225 to 314 gives ROTATION_90 at 90, and 315 round to 44 gives
        // ROTATION_0.
        val bands = mapOf(
            44 to (Surface.ROTATION_0 to 0f), 45 to (Surface.ROTATION_270 to -90f),
            134 to (Surface.ROTATION_270 to -90f), 135 to (Surface.ROTATION_180 to 180f),
            225 to (Surface.ROTATION_90 to 90f), 314 to (Surface.ROTATION_90 to 90f),
            315 to (Surface.ROTATION_0 to 0f), 359 to (Surface.ROTATION_0 to 0f),
        )
        for ((degrees, expected) in bands) {
            listener.onOrientationChanged(degrees)
            assertEquals("at $degrees", expected, capture.targetRotation to iconRotation.floatValue)
        }
        // Lying flat keeps the last rotation.
        listener.onOrientationChanged(100)
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN)
        assertEquals(Surface.ROTATION_270, capture.targetRotation)
    }

    @Test
    fun everyLutSurvivesItsJsonAndBadJsonThrows() {
        for (lut in (Luts.colourCollections + Luts.monochromeCollections).flatMap { it.tinyLuts }) {
            // Equality rests on TinyLut's equals, so every field that equals compares must survive
            // toJson and fromJson.
            assertEquals(lut, TinyLut.fromJson(lut.toJson()))
        }
        // An object holding only brand and name must throw instead of yielding a LUT.
        assertThrows(JSONException::class.java) { TinyLut.fromJson("""{"brand":"Kodak","name":"Gold"}""") }
    }

    @Test
    fun anUnknownStoredAspectRatioFallsBackToFull() {
        AppHarness.clearSettings()
        runBlocking {
            getDataStore(AppHarness.app).edit {
                // R16_9 is not the name of any AspectRatio constant, unlike Sixteen9.
                it[stringPreferencesKey("aspect_ratio")] = "R16_9"
                it[floatPreferencesKey("grain_strength")] = 0.25f
            }
        }
        val viewModel = CameraViewModel(AppHarness.app)
        // The grain strength shows that the stored settings were read.
        until { viewModel.grainStrength.floatValue == 0.25f }
        assertEquals(AspectRatio.Full, viewModel.aspectRatio.value)
    }

    /** Saves a 400x300 landscape still with red top, green middle and blue bottom bands. */
    private fun save(ratio: AspectRatio, anamorphic: Boolean): Bitmap {
        val scene = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // The first canvas fills green and then, clipped to the top 30 rows, red. The blue bottom
        // rows need a fresh Canvas because that clip stays in force.
        Canvas(scene).apply {
            drawColor(Color.GREEN)
            clipRect(0, 0, 400, 30)
            drawColor(Color.RED)
        }
        Canvas(scene).apply { clipRect(0, 270, 400, 300); drawColor(Color.BLUE) }
        val jpeg = ByteArrayOutputStream().also { scene.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        val viewModel = CameraViewModel(AppHarness.app)
        viewModel.aspectRatio.value = ratio
        viewModel.savePhotoWithLut(jpeg, 0, anamorphic)
        // Saving runs asynchronously, so lastPhotoUri is read only once captureInProgress is back
        // to false.
        until { !viewModel.captureInProgress.value }
        return AppHarness.app.contentResolver.openInputStream(viewModel.lastPhotoUri.value!!)!!.use { BitmapFactory.decodeStream(it) }
    }

    @Test
    fun cropIsCentralAndStretchWidensALandscapeStill() {
        val cropped = save(AspectRatio.Sixteen9, anamorphic = false)
        // 16:9 of a still 400 wide is 400 by 225, so 75 of the 300 rows go.
        assertEquals(400 to 225, cropped.width to cropped.height)
        // 37 rows go from the top and 38 from the bottom: both colour bands are cut off.
        assertTrue(Color.green(cropped.getPixel(200, 1)) > 200 && Color.red(cropped.getPixel(200, 1)) < 60)
        // Row 223 of the crop is row 260 of the scene, which lies above the blue band at 270.
        assertTrue(Color.green(cropped.getPixel(200, 223)) > 200 && Color.blue(cropped.getPixel(200, 223)) < 60)

        val stretched = save(AspectRatio.Four3, anamorphic = true)
        // Four3 keeps 400x300. The stretch multiplies the width by 1.33, so 400 x 1.33 = 532, and
        // the height stays at 300.
        assertEquals(532 to 300, stretched.width to stretched.height)
    }
}
