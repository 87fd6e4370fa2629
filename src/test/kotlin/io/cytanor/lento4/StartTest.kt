/*
 * Checks the two ways the screen starts. Without camera permission it offers a button that
 * requests CAMERA. With permission it binds the camera and hands the preview to CameraGLRenderer,
 * which must let go of its SurfaceTexture once the activity closes.
 */
package io.cytanor.lento4

import android.graphics.SurfaceTexture
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.cytanor.lento4.AppHarness.waitUntilBound
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = AppHarness.shutdown()

    @Test
    fun withoutPermissionAsksForIt() {
        AppHarness.launch(granted = false).use { scenario ->
            compose.onNodeWithText("Grant Permission").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertTrue(request.requestedPermissions.contains(android.Manifest.permission.CAMERA))
            }
        }
    }

    @Test
    fun withPermissionShowsTheCameraScreenBoundToTheRenderer() {
        // Declared outside use so the renderer can still be checked after the scenario is closed.
        lateinit var renderer: CameraGLRenderer
        AppHarness.launch().use {
            compose.waitUntilBound()
            compose.onNodeWithText("No filter").assertExists()
            // Only the back camera has zoom stops beside 1x.
            compose.onNodeWithText("2x").assertExists()
            renderer = AppHarness.renderer()
            assertNotNull(AppHarness.field<SurfaceTexture?>(renderer, "surfaceTexture"))
            // The preview's surface request reached the renderer.
            assertTrue(AppHarness.field<Int>(renderer, "previewWidth") > 0)
        }
        // Leaving the screen releases the renderer and its SurfaceTexture.
        assertNull(AppHarness.field<SurfaceTexture?>(renderer, "surfaceTexture"))
    }
}
