/*
 * Effect cleanup that does nothing, for effects with nothing to release.
 */
package io.cytanor.lento4

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposableEffectResult : DisposableEffectResult {
    override fun dispose() = Unit
}
