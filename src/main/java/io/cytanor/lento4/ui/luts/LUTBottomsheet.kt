/*
 * Shows a modal bottom sheet for choosing a LUT, with a two-tab row that switches between the
 * colour and monochrome collections from Luts. The caller holds the tab index. Tapping a tab only
 * reports the index through onTabSelected, and the list changes once the caller passes the new
 * selectedTabIndex back. Each collection draws a brand icon followed by a wrapping row of its
 * LUTs. Tapping one hands it to onLut, and dismissing the sheet calls onDismiss.
 */
package io.cytanor.lento4.ui.luts

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.cytanor.lento4.R
import io.cytanor.lento4.model.Luts
import io.cytanor.lento4.model.TinyLut

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun LUTBottomsheet(
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    onLut: (TinyLut) -> Unit,
){
    // With skipPartiallyExpanded false, the sheet may rest at a partially expanded height before
    // it is fully opened.
    val sheetState: SheetState  = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
    )
    // The order of these titles must match the index test below, because index 0 is read as
    // colour.
    val tabs = listOf("Colour", "Monochrome")

    ModalBottomSheet(
        onDismissRequest = {
            onDismiss()
        },
        sheetState = sheetState,
    ) {
        TabRow(selectedTabIndex = selectedTabIndex) {
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected =  selectedTabIndex == index,
                    onClick = {
                        onTabSelected(index)
                    },
                    text = {
                        Text(
                            text = title,
                            fontFamily = FontFamily.Monospace,
                            fontSize = 14.sp
                        )
                    }
                )
            }
        }

        // Only index 0 picks the colour list, so index 1, or an out-of-range value such as 5,
        // shows the monochrome collections.
        val collections = if (selectedTabIndex == 0) Luts.colourCollections else Luts.monochromeCollections

        // The vertical scroll keeps every collection reachable when the list is taller than the
        // sheet.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Brand matching is exact and case-sensitive, so "kodak" or any unlisted brand falls
            // through to the launcher foreground icon.
            collections.forEach { collection ->
                val iconResId = when (collection.brand) {
                    "Ilford" -> R.drawable.ic_ilform
                    "Rollei" -> R.drawable.ic_rollei
                    "AGFA" -> R.drawable.ic_agfa
                    "Kodak" -> R.drawable.ic_kodak
                    "Polaroid" -> R.drawable.ic_polaroid
                    "Fujifilm" -> R.drawable.ic_fuji
                    "Cytanor" -> R.drawable.ic_cytanor_film
                    else -> R.drawable.ic_launcher_foreground
                }
                // With a null contentDescription, accessibility services skip this icon.
                Image(
                    painter = painterResource(iconResId),
                    contentDescription = null,
                    modifier = Modifier
                        .height(64.dp)
                        .padding(start = 16.dp)
                )
                // LUT items wrap onto new lines once the width runs out, with 6 dp gaps both
                // across and down.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, end = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    collection.tinyLuts.forEach { lut ->
                        Brands.Generic(lut){
                            // Each item reports the LUT captured in its own iteration, and the
                            // sheet does not close itself here.
                            onLut(lut)
                        }
                    }
                }
            }
        }
    }
}
