/*
 * Renders a film LUT as a tappable chip. BrandChip tests the LUT's brand string against a fixed
 * sequence of brand keywords and, on a match, gives Branded an icon, colours and a copy whose name
 * has the brand word removed. Anything unmatched goes to Generic with " GEN" appended to the name.
 * Branded draws the icon and name on a rounded coloured fill, while Generic draws bordered text
 * only. Both share chipHeight and the monospace font size, and the previews render three brands
 * inside the dark preview container.
 */
package io.cytanor.lento4.ui.luts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.cytanor.lento4.R
import io.cytanor.lento4.model.TinyLut
import io.cytanor.lento4.ui.OrlColour
import io.cytanor.lento4.ui.components.preview.PreviewContainerDark
import io.cytanor.lento4.ui.theme.BrandColours

object Brands {

    /**
     * Public, unlike the icon height and font size below.
     */
    val chipHeight = 36.dp

    private val iconHeight = 28.dp
    private val fontSize = 15.sp

    @Composable
    fun BrandChip(tinyLut: TinyLut, onClick: () -> Unit = {}) {
        val brand = tinyLut.brand
        // The when picks the first branch that matches, so a brand containing two keywords, such
        // as "Kodak Fuji", renders as Kodak.
        when {
            // The brand test ignores case but replace() is case-sensitive. A name "AGFA APX"
            // becomes " APX", leading space kept, while "Agfa APX" is left whole.
            brand.contains("AGFA", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_agfa,
                background = OrlColour.white,
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("AGFA", "")),
                onClick = { onClick() }
            )
            brand.contains("kodak", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_kodak,
                background = BrandColours.kodakBackground,
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("Kodak", "")),
                onClick = { onClick() }
            )
            // The branch matches "fuji" in the brand but strips "Fujifilm" from the name, so a
            // name "Fuji Velvia" stays unchanged.
            brand.contains("fuji", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_fuji,
                background = OrlColour.white,
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("Fujifilm", "")),
                onClick = { onClick() }
            )
            brand.contains("rollei", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_rollei,
                background = OrlColour.white,
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("Rollei", "")),
                onClick = { onClick() }
            )
            brand.contains("polaroid", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_polaroid,
                background = OrlColour.white,
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("Polaroid", "")),
                onClick = { onClick() }
            )
            brand.contains("ilford", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_ilform,
                background = OrlColour.white,
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("Ilford", "")),
                onClick = { onClick() }
            )
            // Only this branch uses a literal grey rather than an OrlColour or BrandColours value.
            brand.contains("cytanor", ignoreCase = true) -> Branded(
                icon = R.drawable.ic_cytanor_film,
                background = Color(0xFFD9D9D9),
                contentColor = Color.Black,
                tinyLut = tinyLut,
                displayLut = tinyLut.copy(name = tinyLut.name.replace("Cytanor", "")),
                onClick = { onClick() }
            )
            else -> Generic(tinyLut = tinyLut.copy(name = tinyLut.name + " GEN"), onClick = { onClick() })
        }
    }

    @Composable
    fun Generic(tinyLut: TinyLut, onClick: () -> Unit) {
        // clickable comes first in the chain, so taps register across the whole chip, padding
        // included. The outline uses the theme's primary colour in place of a fill.
        Row(modifier = Modifier
            .clickable {
                onClick()
            }
            .height(chipHeight)
            .border(1.dp, MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(6.dp))
            .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
            , verticalAlignment = Alignment.CenterVertically){
            Text(tinyLut.name,
                fontSize = fontSize,
                fontFamily = FontFamily.Monospace)
        }
    }

    @Composable
    fun Branded(icon: Int? = null, background: Color, contentColor: Color, tinyLut: TinyLut, displayLut: TinyLut, onClick: (TinyLut) -> Unit) {
        // clip precedes background, so the fill gets the 6 dp rounded corners. Padding comes last,
        // so it insets the icon and text within that fill.
        Row(
            modifier = Modifier
                .clickable { onClick(tinyLut) }
                .clip(RoundedCornerShape(6.dp))
                .height(chipHeight)
                .background(background)
                .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
            ,verticalAlignment = Alignment.CenterVertically
        ) {
            // When icon is null the chip shows text only, but every BrandChip branch supplies one.
            if (icon != null) {
                // No content description is given, because the text beside the icon already names
                // the film.
                Image(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier
                        .height(iconHeight)
                        .padding(end = 2.dp)
                )
            }
            Text(displayLut.name, color = contentColor,
                fontSize = fontSize,
                fontFamily = FontFamily.Monospace)
        }
    }
}

@Preview
@Composable
private fun KodakPreview() {
    PreviewContainerDark {
        // "Kodak" hits the second branch, and "Kodachrome 200" has no "Kodak" substring, so the
        // name shows unchanged.
        Brands.BrandChip(TinyLut("Kodak", "Kodachrome 200", R.drawable.kodak_kodachrome_200))
    }
}

@Preview
@Composable
private fun FujiPreview() {
    PreviewContainerDark {
        // The brand "Fujifilm" contains "fuji", and "Velvia 100" holds no "Fujifilm" to strip.
        Brands.BrandChip(TinyLut("Fujifilm", "Velvia 100", R.drawable.fuji_velvia_100_generic))
    }
}

@Preview
@Composable
private fun AGFAPreview() {
    PreviewContainerDark {
        // The brand matches the first branch, and "APX 25" contains no "AGFA", so the chip shows
        // the full name.
        Brands.BrandChip(TinyLut("AGFA", "APX 25", R.drawable.agfa_apx_25))
    }
}
