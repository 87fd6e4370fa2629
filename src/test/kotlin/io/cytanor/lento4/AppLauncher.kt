/*
 * Runs AppHarness end to end in a single JUnit method that asserts nothing; it fails only if
 * launching, waiting or writing the screenshot fails.
 */
package io.cytanor.lento4

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.cytanor.lento4.AppHarness.texts
import io.cytanor.lento4.AppHarness.waitUntilBound
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: launches the app under Robolectric with the stand-ins in stubs/, waits for
 * the camera, prints the screen's texts and writes target/screenshot.png. Not part of the tests.
 * -Dlento4.permission=denied starts without the camera permission; -Dlento4.scene=FILE.jpg sets
 * the scene the camera sees.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Any value but denied, or no property at all, launches with the permission granted.
        val granted = System.getProperty("lento4.permission") != "denied"
        // use closes the scenario, destroying the activity, once the screenshot is written.
        AppHarness.launch(granted).use { scenario ->
            if (granted) compose.waitUntilBound() else compose.waitForIdle()
            println("Screen texts: " + compose.texts().joinToString(" | "))
            val file = File("target/screenshot.png")
            AppHarness.screenshot(scenario, file)
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
