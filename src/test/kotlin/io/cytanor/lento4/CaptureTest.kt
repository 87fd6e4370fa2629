/*
 * Robolectric tests of taking photos from start to finish. Each launches the app, waits for the
 * camera and triggers a capture by click, long press or key. It then checks the saved JPEG, its
 * gallery entry, or the intent the thumbnail sends. Photos are read back through the content
 * resolver, and HostCamera.stills counts the stills the camera delivered.
 */
package io.cytanor.lento4

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.KeyEvent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.cytanor.lento4.AppHarness.shutter
import io.cytanor.lento4.AppHarness.topBar
import io.cytanor.lento4.AppHarness.waitForPhoto
import io.cytanor.lento4.AppHarness.waitUntilBound
import io.cytanor.lento4.stubs.HostCamera
import java.io.FileNotFoundException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Without this, the process-wide camera provider would keep the last test's bindings.
     */
    @After fun tearDown() = AppHarness.shutdown()

    /**
     * Decodes only the header, so no pixels are loaded, and checks that the file is a JPEG before
     * returning width to height.
     */
    private fun size(uri: Uri): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        AppHarness.app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }
        assertEquals("image/jpeg", options.outMimeType)
        return options.outWidth to options.outHeight
    }

    @Test
    fun shutterSavesAJpegAndShowsItsThumbnail() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            compose.shutter().performClick()
            val uri = compose.waitForPhoto(scenario)
            // The back sensor is turned 90 degrees: the 640x480 still is saved upright.
            assertEquals(480 to 640, size(uri))
            // IS_PENDING 0 shows the entry was published once written, and the relative path
            // places it under DCIM/Lento4.
            AppHarness.app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.IS_PENDING, MediaStore.Images.Media.RELATIVE_PATH), null, null, null)!!.use {
                it.moveToFirst()
                assertEquals(0, it.getInt(0))
                assertEquals("DCIM/Lento4", it.getString(1))
            }
            compose.onNodeWithContentDescription("Last photo").assertExists()
            // The shutter works again once the first photo is saved.
            compose.shutter().performClick()
            compose.waitForPhoto(scenario, uri)
        }
    }

    /** The gallery, but no photo can be written into it, as on a full disk. */
    private class UnwritableGallery(private val media: ContentProvider) : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = media.getType(uri)
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            media.query(uri, projection, selection, args, sort)
        override fun insert(uri: Uri, values: ContentValues?) = media.insert(uri, values)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
            media.update(uri, values, selection, args)
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = media.delete(uri, selection, args)
        /**
         * Every call passes through to the real provider except openFile, so a gallery row can be
         * inserted but never written.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw FileNotFoundException("No space left")
    }

    @Test
    fun aPhotoTheGalleryCannotTakeIsReportedAndLeavesNoEntry() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val unwritable = UnwritableGallery(ShadowContentResolver.getProvider(gallery))
            unwritable.attachInfo(AppHarness.app, ProviderInfo().apply { authority = MediaStore.AUTHORITY })
            // Registering under the media authority replaces the provider the resolver uses for
            // the rest of this test.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, unwritable)
            compose.shutter().performClick()
            val viewModel = AppHarness.viewModel(scenario)
            // Waits for the capture to end, whatever its outcome, since no photo URI will arrive.
            compose.waitUntil(20_000) { !viewModel.captureInProgress.value }
            // Lets the toast posted after the failure reach the shadow before it is read.
            compose.waitForIdle()
            assertEquals("Photo not saved", ShadowToast.getTextOfLatestToast())
            assertNull(viewModel.lastThumbnail.value)
            assertNull(viewModel.lastPhotoUri.value)
            // Not even a pending entry is left in the gallery.
            val pending = Bundle().apply { putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE) }
            // QUERY_ARG_MATCH_PENDING with MATCH_INCLUDE also counts pending rows, which a plain
            // query would hide.
            assertEquals(0, AppHarness.app.contentResolver.query(gallery, null, pending, null)!!.use { it.count })
        }
    }

    @Test
    fun sixteenNineCropsAndAnamorphicStretches() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // The top bar's last button is the menu, which holds the aspect choices.
            compose.topBar().last().performClick()
            compose.onNodeWithText("16:9").performClick()
            compose.shutter().performClick()
            // The upright still is 480x640; a 9:16 crop at full height is 640 * 9 / 16 = 360 wide.
            val cropped = compose.waitForPhoto(scenario)
            // 480x640 cropped to 9:16 keeps the full height.
            assertEquals(360 to 640, size(cropped))

            compose.onNodeWithText("Full").performClick()
            // Turns on the first toggleable control, which the next assertion shows to be the
            // anamorphic stretch.
            compose.onAllNodes(isToggleable()).onFirst().performClick()
            // Only the long side grows: 640 * 1.33 = 851.2, saved as 851, while the width stays
            // 480.
            compose.shutter().performClick()
            // The long side is stretched by 1.33.
            assertEquals(480 to 851, size(compose.waitForPhoto(scenario, cropped)))
        }
    }

    @Test
    fun volumeDownTakesAPhoto() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // dispatchKeyEvent reaches MainActivity.onKeyDown by the same route as a hardware key.
            scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) }
            compose.waitForPhoto(scenario)
            // One press must give exactly one still.
            assertEquals(1, HostCamera.stills.size)
        }
    }

    @Test
    fun longPressCountsDownThenTakesAPhoto() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            // A long press starts the countdown instead of taking a photo at once.
            compose.shutter().performTouchInput { longClick() }
            for (second in listOf("3", "2", "1")) {
                compose.onNodeWithText(second).assertExists()
                // No still may be taken while any number of the countdown is showing.
                assertEquals(0, HostCamera.stills.size)
                // The countdown's delays run on the test's clock.
                compose.mainClock.advanceTimeBy(1_000)
            }
            // After the third second has passed, the photo is taken and saved.
            compose.waitForPhoto(scenario)
            assertEquals(1, HostCamera.stills.size)
        }
    }

    @Test
    fun thumbnailOpensTheSavedPhoto() {
        AppHarness.launch().use { scenario ->
            compose.waitUntilBound()
            compose.shutter().performClick()
            val uri = compose.waitForPhoto(scenario)
            compose.onNodeWithContentDescription("Last photo").performClick()
            scenario.onActivity { activity ->
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                assertEquals(uri, intent.data)
                // The wildcard image type lets any image viewer take the intent.
                assertEquals("image/*", intent.type)
            }
        }
    }
}
