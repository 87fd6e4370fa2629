// Stand-in for the device's GL thread, for Robolectric (the host here), which never gives a
// GLSurfaceView a surface. GLES20 calls stay Robolectric's stubs: nothing is really drawn.
package io.cytanor.lento4.stubs

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Runs the renderer on one thread of its own: onSurfaceCreated and onSurfaceChanged (at the
 * display's size) once the view has a renderer, onDrawFrame after each requestRender, and each
 * queueEvent runnable, in order.
 */
@Implements(GLSurfaceView::class)
class GLThreadStandIn : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: GLSurfaceView
    private var handler: Handler? = null
    private var renderer: GLSurfaceView.Renderer? = null

    @Implementation
    fun setRenderer(renderer: GLSurfaceView.Renderer) {
        val thread = HandlerThread("GLThread stand-in").apply { start() }
        val metrics = view.resources.displayMetrics
        handler = Handler(thread.looper).apply {
            post {
                renderer.onSurfaceCreated(null, null)
                renderer.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels)
            }
        }
        this.renderer = renderer
        renderers += renderer
    }

    @Implementation
    fun requestRender() {
        val renderer = renderer ?: return
        handler?.post { renderer.onDrawFrame(null) }
    }

    @Implementation
    fun queueEvent(runnable: Runnable) {
        handler?.post(runnable)
    }

    /**
     * Ignored here, so frames come only from requestRender. A real GLSurfaceView in
     * RENDERMODE_CONTINUOUSLY redraws on its own.
     */
    @Implementation
    fun setRenderMode(mode: Int) = Unit

    @Implementation
    fun onResume() = Unit

    /**
     * Does nothing here, unlike GLSurfaceView, whose onPause pauses its GL thread.
     */
    @Implementation
    fun onPause() = Unit

    companion object {
        /** Every renderer handed to a GLSurfaceView, newest last. */
        val renderers = mutableListOf<GLSurfaceView.Renderer>()
    }
}
