/*
 * Row-scoped composable showing the fixed black text "Grant Permission", padded 16dp horizontally
 * and 4dp vertically. The RowScope receiver limits its use to row content.
 */
package io.cytanor.lento4

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.GrantPermissionLabel() {
    Text(
        "Grant Permission",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        color = Color.Black
    )
}
