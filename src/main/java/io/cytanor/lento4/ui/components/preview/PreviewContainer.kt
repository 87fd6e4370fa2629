/*
 * Both functions wrap composable content in Lento4Theme and a Surface that takes the caller's
 * modifier. The only difference between them is the positional true that the dark variant passes
 * to the theme.
 */
package io.cytanor.lento4.ui.components.preview

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.cytanor.lento4.ui.theme.Lento4Theme

@Composable
fun PreviewContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
){
    Lento4Theme {
        Surface(modifier = modifier) {
            content()
        }
    }
}

@Composable
fun PreviewContainerDark(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
){
    Lento4Theme(true) {
        Surface(modifier = modifier) {
            content()
        }
    }
}
