/*
 * Holds one shared Compose colour constant, written as a 32-bit ARGB literal.
 */
package io.cytanor.lento4.ui

import androidx.compose.ui.graphics.Color

object OrlColour {
    val white = Color(0xFFF9FDFE)
}
