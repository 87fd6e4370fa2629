/*
 * Compose effect cleanup that gets the camera provider from its future and unbinds all use cases.
 */
package io.cytanor.lento4

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

import com.google.common.util.concurrent.ListenableFuture

class CameraProviderDisposable(
    private val future: ListenableFuture<*>
) : DisposableEffectResult {
    override fun dispose() {
        // get() blocks the disposing thread until the provider future has completed.
        try {
            (future.get() as ProcessCameraProvider).unbindAll()
        } catch (_: Exception) {
            // Unbinding on dispose is best-effort; failures are ignored.
        }
    }
}
