/*
 * Provides two composable lambdas that render BottomControls with fixed positional arguments and
 * no-op callbacks. Both pass the same five-step zoom list and the value 2f, and they differ only
 * in the eighth argument.
 */
package io.cytanor.lento4.ui.bottom_controls

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.cytanor.lento4.R
import io.cytanor.lento4.model.TinyLut

/**
 * Passes null in the eighth position, where the other sample passes a TinyLut, so BottomControls
 * is shown without that argument.
 */
internal val bottomControlsWithoutLut: @Composable () -> Unit = {
    val zoomLevels = listOf(1F, 2F, 3F, 4F, 5F)
    BottomControls(
        Modifier,
        false,
        false,
        0f,
        zoomLevels,
        2f,
        {},
        null,
        false,
        null,
        false,
        {},
        {},
        {},
        {},
        {},
        {}
    )
}

/**
 * Builds a TinyLut from two strings, a drawable resource and false, and passes it eighth; every
 * other argument matches the sample above.
 */
internal val bottomControlsWithLut: @Composable () -> Unit = {
    val lut = TinyLut(
        "kodak",
        "kodachrome 200",
        R.drawable.kodak_kodachrome_200,
        false
    )
    val zoomLevels = listOf(1F, 2F, 3F, 4F, 5F)

    BottomControls(
        Modifier,
        false,
        false,
        0f,
        zoomLevels,
        2f,
        {},
        lut,
        false,
        null,
        false,
        {},
        {},
        {},
        {},
        {},
        {},
    )
}
