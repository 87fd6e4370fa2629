/*
 * Effect cleanup that stops a lifecycle observer from receiving further events. It then releases
 * the camera GL renderer, in that order.
 */
package io.cytanor.lento4

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleRendererDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val renderer: CameraGLRenderer
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        renderer.release()
    }
}
