/*
 * Counts down from five, one tick per second, in observable state, then clears it and takes the
 * photo.
 */
package io.cytanor.lento4

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.delay

suspend fun runCountdown(takePhoto: () -> Unit, countdownSeconds: MutableIntState) {
    for (second in 5 downTo 1) {
        countdownSeconds.intValue = second
        delay(1000L)
    }
    countdownSeconds.intValue = 0
    takePhoto()
}
