/*
 * Handles a captured still image by copying the first plane's bytes and the rotation, closing the
 * image, and passing them to the view model for saving. When GPU processing is requested and a GL
 * surface exists, it also passes a suspend step. That step runs the renderer's capture processing
 * on the GL thread.
 */
package io.cytanor.lento4

import android.graphics.Bitmap
import android.opengl.GLSurfaceView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

class PhotoCaptureCallback(
    private val needsGpuProcess: Boolean,
    private val glSurfaceView: GLSurfaceView?,
    private val viewModel: CameraViewModel,
    private val isAnamorphic: Boolean,
    private val renderer: CameraGLRenderer
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        val rotationDegrees = image.imageInfo.rotationDegrees
        // The bytes and rotation are copied out before this point because the image's buffers must
        // not be read after close.
        image.close()

        // Processing runs on the GL thread; the coroutine resumes with the rendered bitmap.
        val gpuProcess: (suspend (Bitmap) -> Bitmap)? = if (needsGpuProcess && glSurfaceView != null) {
            { bitmap: Bitmap ->
                suspendCancellableCoroutine { cont ->
                    glSurfaceView.queueEvent {
                        cont.resume(renderer.processCapture(bitmap))
                    }
                }
            }
        } else null

        viewModel.savePhotoWithLut(bytes, rotationDegrees, isAnamorphic, gpuProcess)
    }
}
