package io.cytanor.lento4.ui.luts

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import io.cytanor.lento4.R
import io.cytanor.lento4.model.TinyLut
import io.cytanor.lento4.ui.components.preview.PreviewContainerDark

/**
 * Each preview renders one BrandChip inside the dark container, with a different brand string and
 * drawable resource.
 */
@Preview
@Composable
private fun KodakPreview() {
    PreviewContainerDark {
        Brands.BrandChip(TinyLut("Kodak", "Kodachrome 200", R.drawable.kodak_kodachrome_200))
    }
}

@Preview
@Composable
private fun FujiPreview() {
    PreviewContainerDark {
        Brands.BrandChip(TinyLut("Fujifilm", "Velvia 100", R.drawable.fuji_velvia_100_generic))
    }
}

@Preview
@Composable
private fun AGFAPreview() {
    PreviewContainerDark {
        Brands.BrandChip(TinyLut("AGFA", "APX 25", R.drawable.agfa_apx_25))
    }
}
