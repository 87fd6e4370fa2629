/*
 * Supplies the app's Material 3 theme, picking the stock dark or light colour scheme, plus one
 * brand colour kept outside the scheme.
 */
package io.cytanor.lento4.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object BrandColours {
    /** Background of the Kodak LUT chip. */
    val kodakBackground = Color(0xFFFFB300)
}

@Composable
fun Lento4Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only the colour scheme is set; typography and shapes stay at Material's defaults.
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        content = content
    )
}
