/*
 * Gives Robolectric tests one way to start the app and drive it. launch installs HostCamera,
 * clears stored settings and may grant the camera permission, all before MainActivity starts. The
 * ComposeTestRule extensions find unlabelled icon buttons by size and position, wait for binding
 * or a saved photo, and read texts. Other helpers reach the ViewModel, renderer and DataStore
 * behind the screen. Tests call shutdown after each run, so the process-wide camera provider
 * starts fresh.
 */
package io.cytanor.lento4

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.cytanor.lento4.stubs.GLThreadStandIn
import io.cytanor.lento4.stubs.HostCamera
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity the way the app starts, on the stand-in cameras and GL thread. */
object AppHarness {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * The order matters: cameras, a clean DataStore and the permission must all be in place before
     * the activity starts and first asks for them.
     */
    fun launch(granted: Boolean = true): ActivityScenario<MainActivity> {
        HostCamera.install(app)
        clearSettings()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** A new activity and ViewModel in the same process: what the user chose comes from the DataStore. */
    fun relaunch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** The camera CameraScreen bound for this activity. */
    fun camera(scenario: ActivityScenario<MainActivity>): Camera {
        lateinit var camera: Camera
        // Runs on the main thread through onActivity. Binding no use cases to the activity's
        // lifecycle hands back the back camera's Camera without adding anything to it.
        scenario.onActivity { camera = ProcessCameraProvider.getInstance(it).get().bindToLifecycle(it, CameraSelector.DEFAULT_BACK_CAMERA) }
        return camera
    }

    /** Moves the only slider on the screen, as a drag would. */
    fun ComposeTestRule.slide(value: Float) {
        // onNode needs exactly one match, so this fails if no slider, or more than one, is
        // showing.
        onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    }

    /** Clears what an earlier test stored: the DataStore outlives a test's application. */
    fun clearSettings() = runBlocking { getDataStore(app).edit { it.clear() } }

    /**
     * What the DataStore holds under a name. Closing a screen cancels its pending writes, so a
     * relaunch waits for this first. The main looper runs first: the ViewModel's edits run there.
     */
    fun stored(name: String): Any? {
        // Idling the main looper first lets queued edits finish before the read. A name that was
        // never stored gives null.
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { getDataStore(app).data.first() }.asMap().entries.firstOrNull { it.key.name == name }?.value
    }

    /** The back camera's zoom stops show once CameraScreen has bound it. */
    fun ComposeTestRule.waitUntilBound() {
        // Fails after 20 seconds if the stops never appear.
        waitUntil(20_000) { onAllNodesWithText("0.5x").fetchSemanticsNodes().isNotEmpty() }
    }

    fun viewModel(scenario: ActivityScenario<MainActivity>): CameraViewModel {
        lateinit var viewModel: CameraViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[CameraViewModel::class.java] }
        return viewModel
    }

    /** Waits until a new photo is saved and the shutter is free again; returns the photo's URI. */
    fun ComposeTestRule.waitForPhoto(scenario: ActivityScenario<MainActivity>, before: Uri? = null): Uri {
        val viewModel = viewModel(scenario)
        // Comparing with before lets a test wait for a second photo after a first.
        // captureInProgress must also be false, so the capture has fully finished.
        waitUntil(20_000) {
            viewModel.lastPhotoUri.value.let { it != null && it != before } && !viewModel.captureInProgress.value
        }
        return viewModel.lastPhotoUri.value!!
    }

    /**
     * The last renderer that GLThreadStandIn recorded.
     */
    fun renderer() = GLThreadStandIn.renderers.last() as CameraGLRenderer

    /** Reads the renderer's state, which it keeps to itself. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(target: Any, name: String): T =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target) as T

    /** Unlabelled buttons, top to bottom then left to right: the icon buttons and the shutter. */
    private fun ComposeTestRule.iconButtons(): List<SemanticsNodeInteraction> =
        onAllNodes(hasClickAction() and !hasText("", substring = true)).fetchSemanticsNodes()
            .filter { it.size.width in 40..72 }
            .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
            .map { node -> onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }) }

    /** The top bar's buttons left to right: arrow, halation, (LUT), grain, (focus), exposure, menu. */
    fun ComposeTestRule.topBar() = iconButtons().filter { it.fetchSemanticsNode().boundsInRoot.top < 60f }

    /** Buttons of an open panel, between the top bar and the zoom stops: white balance. */
    fun ComposeTestRule.panelButtons() =
        iconButtons().filter { it.fetchSemanticsNode().boundsInRoot.top in 60f..500f }

    /**
     * single fails unless exactly one 72-pixel-wide button is showing.
     */
    fun ComposeTestRule.shutter() = iconButtons().single { it.fetchSemanticsNode().size.width == 72 }

    /** Torch, then camera switch. */
    fun ComposeTestRule.bottomButtons() =
        iconButtons().filter { it.fetchSemanticsNode().let { n -> n.size.width == 40 && n.boundsInRoot.top > 300f } }

    fun ComposeTestRule.texts(): List<String> {
        val out = mutableListOf<String>()
        // Depth-first, parent before children, so texts come out in tree order; the unmerged tree
        // keeps each Text node separate.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach(::walk)
        }
        walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    /** What the screen shows, drawn as the window would draw it. */
    fun snapshot(scenario: ActivityScenario<MainActivity>): Bitmap {
        lateinit var bitmap: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Sized to the decor view and drawn on the main thread, where onActivity runs.
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    fun screenshot(scenario: ActivityScenario<MainActivity>, file: File) {
        file.parentFile?.mkdirs()
        // PNG ignores the quality argument; use closes the stream even if compress throws.
        file.outputStream().use { snapshot(scenario).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The camera provider is one per process: each test starts from a fresh one. */
    fun shutdown() {
        // get() blocks until the shutdown completes, so the next test's launch finds no bindings
        // left over.
        ProcessCameraProvider.getInstance(app).get().shutdownAsync().get()
    }
}
