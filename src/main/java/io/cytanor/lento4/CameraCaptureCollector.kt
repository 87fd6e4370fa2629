/*
 * Flow collector that calls the photo action once for every emitted value.
 */
package io.cytanor.lento4

import kotlinx.coroutines.flow.FlowCollector

class CameraCaptureCollector(
    private val takePhoto: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        takePhoto()
    }
}
