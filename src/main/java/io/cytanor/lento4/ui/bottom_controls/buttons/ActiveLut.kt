/*
 * Shows which colour lookup table is active as a tappable chip, or a bordered "No filter" label
 * when none is set; tapping either one calls onShowLutSelect.
 */
package io.cytanor.lento4.ui.bottom_controls.buttons

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.cytanor.lento4.model.TinyLut
import io.cytanor.lento4.ui.OrlColour
import io.cytanor.lento4.ui.luts.Brands

@Composable
fun ActiveLut(lut: TinyLut?, onShowLutSelect: () -> Unit){
    // A null lut is the only case that falls through to the placeholder below; any non-null value
    // is drawn by Brands.BrandChip.
    if (lut != null) {
        Brands.BrandChip(lut, { onShowLutSelect() })
    } else {
        // The height comes from Brands.chipHeight, so the placeholder lines up with the chip it
        // replaces; clickable is first in the chain, so the tap area also covers the border and
        // padding.
        Row(
            modifier = Modifier
                .clickable { onShowLutSelect() }
                .height(Brands.chipHeight)
                .border(
                    width = 1.dp,
                    color = OrlColour.white,
                    shape = RoundedCornerShape(6.dp)
                )
                .padding(start = 8.dp, top = 6.dp, bottom = 6.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "No filter",
                color = OrlColour.white,
                fontSize = 15.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
