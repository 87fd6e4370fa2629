/*
 * Checks the film sheet end to end: choosing a film on the sheet's tabs, its effect on the
 * renderer, its storage across a relaunch, and the still that comes out with a film applied.
 * Renderer state is read from private fields by reflection through AppHarness.field. Every change
 * that crosses threads is polled with waitUntil.
 */
package io.cytanor.lento4

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.cytanor.lento4.AppHarness.field
import io.cytanor.lento4.AppHarness.shutter
import io.cytanor.lento4.AppHarness.slide
import io.cytanor.lento4.AppHarness.topBar
import io.cytanor.lento4.AppHarness.waitForPhoto
import io.cytanor.lento4.AppHarness.waitUntilBound
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LutTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = AppHarness.shutdown()

    @Test
    fun lutSheetChoosesAFilmThatComesBackAndNoneClearsIt() {
        AppHarness.launch().use {
            compose.waitUntilBound()
            // The chip reads No filter until a film is chosen, and it opens the sheet. The
            // Monochrome tab lists Delta 3200 but not Velvia 50.
            compose.onNodeWithText("No filter").performClick()
            compose.onNodeWithText("Monochrome").performClick()
            compose.onNodeWithText("Delta 3200").assertExists()
            compose.onAllNodesWithText("Velvia 50").assertCountEquals(0)
            // performScrollTo is needed because the entry may lie below the visible part of the
            // list.
            compose.onNodeWithText("Tri X 400").performScrollTo().performClick()
            // The sheet closes and the chip names the film.
            compose.onNodeWithText("Tri X 400").assertExists()
            compose.onAllNodesWithText("No filter").assertCountEquals(0)
            val renderer = AppHarness.renderer()
            // pendingLut is filled asynchronously, so it is polled before its width of 512 is
            // checked.
            compose.waitUntil(5_000) { AppHarness.field<Bitmap?>(renderer, "pendingLut") != null }
            assertEquals(512, AppHarness.field<Bitmap>(renderer, "pendingLut").width)
            assertTrue(AppHarness.field(renderer, "monochrome"))
            compose.waitUntil(5_000) { AppHarness.stored("selected_lut") != null }
        }
        AppHarness.relaunch().use {
            // The stored film loads after launch, so the test waits for the chip's text.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Tri X 400").fetchSemanticsNodes().isNotEmpty() }
            // The sheet opens on the tab chosen last.
            compose.onNodeWithText("Tri X 400").performClick()
            compose.onNodeWithText("Delta 3200").assertExists()
            compose.onNodeWithText("Colour").performClick()
            // None sits on the Colour tab. Choosing it empties pendingLut and clears the
            // monochrome flag.
            compose.onNodeWithText("None").performScrollTo().performClick()
            compose.onNodeWithText("No filter").assertExists()
            val renderer = AppHarness.renderer()
            compose.waitUntil(5_000) { AppHarness.field<Bitmap?>(renderer, "pendingLut") == null }
            assertFalse(AppHarness.field(renderer, "monochrome"))
        }
    }

    @Test
    fun withAFilmTheStillGoesThroughTheRenderer() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            compose.onNodeWithText("No filter").performClick()
            compose.onNodeWithText("Velvia 50").performScrollTo().performClick()
            compose.shutter().performClick()
            // waitForPhoto gives the saved photo's URI, and the photo is decoded through the app's
            // content resolver.
            val photo = AppHarness.app.contentResolver.openInputStream(compose.waitForPhoto(scenario))!!.use { BitmapFactory.decodeStream(it) }
            // The renderer's output, a new bitmap of the still's size; the host's GL stubs read
            // back black where the scene was sky and grass.
            assertEquals(480 to 640, photo.width to photo.height)
            // Masking with 0xFFFFFF drops alpha, so only red, green and blue must be zero.
            assertEquals(0, photo.getPixel(240, 100) and 0xFFFFFF)
        }
    }

    @Test
    fun lutIntensityShowsOnlyWithAFilmAndSetsTheMix() {
        AppHarness.launch().use {
            compose.waitUntilBound()
            // Without a film there are six top-bar buttons. A chosen film adds a seventh, the LUT
            // intensity button, at index 2.
            assertEquals(6, compose.topBar().size)
            compose.onNodeWithText("No filter").performClick()
            compose.onNodeWithText("Velvia 50").performScrollTo().performClick()
            compose.waitUntil(5_000) { compose.topBar().size == 7 }
            compose.topBar()[2].performClick()
            compose.onNodeWithText("LUT intensity: 1.0").assertExists()
            compose.slide(0.5f)
            compose.onNodeWithText("LUT intensity: 0.5").assertExists()
            // This is read without waiting: the test expects the renderer's field to hold the
            // slider's value as soon as slide returns.
            assertEquals(0.5f, AppHarness.field<Float>(AppHarness.renderer(), "lutIntensity"))
        }
    }
}
