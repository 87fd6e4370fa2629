/*
 * Effect cleanup that disables the orientation listener so it stops updating rotation state.
 */
package io.cytanor.lento4

import androidx.compose.runtime.DisposableEffectResult

class OrientationListenerDisposable(
    private val listener: CameraOrientationListener
) : DisposableEffectResult {
    override fun dispose() {
        listener.disable()
    }
}
