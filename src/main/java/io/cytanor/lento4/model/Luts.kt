/*
 * Holds the fixed catalogue of film-look lookup tables as two lists of TinyLutCollection, one for
 * colour entries and one for monochrome entries, each grouping TinyLut values under a brand. Each
 * TinyLut pairs a display name with an Android drawable resource id and a monochrome flag. That
 * flag is false throughout the colour list and true throughout the monochrome list. Both lists are
 * read-only and nothing here mutates or sorts them, so their order is exactly the order written
 * below.
 */
package io.cytanor.lento4.model

import io.cytanor.lento4.R

/**
 * As a Kotlin object, both lists are built together on first access to Luts and then shared by
 * every caller. Across both lists, each TinyLut's brand equals the brand of the collection holding
 * it, but nothing ties the two fields together, so a new entry must repeat the brand by hand.
 * Because TinyLut is a data class, two entries with the same four fields compare equal, so a
 * duplicated row could not be told apart from the original.
 */
object Luts {

    /**
     * Five brand groups with 2, 13, 13, 6 and 9 entries, 43 in all, each constructed with
     * isMonochrome false. Entries within a group are not sorted numerically: Superia 100 is
     * followed by Superia 1600, then 400 and 800, and the list keeps that written order. The
     * Studio group ends with None, the only entry in either list whose resId is -1 rather than an
     * R.drawable reference. Any code that loads resId as a drawable will meet -1 for that entry.
     */
    val colourCollections = listOf(
        TinyLutCollection("AGFA", listOf(
            TinyLut("AGFA", "Precisas 100", R.drawable.agfa_precisa_100, false),
            TinyLut("AGFA", "Vista 200", R.drawable.agfa_vista_200, false))),
        TinyLutCollection(
            "Fujifilm",
            listOf(
                TinyLut("Fujifilm", "160c", R.drawable.fuji_160c_1, false),
                TinyLut("Fujifilm", "400h", R.drawable.fuji_400h_1, false),
                TinyLut("Fujifilm", "800z", R.drawable.fuji_800z_1, false),
                TinyLut("Fujifilm", "Astia 100", R.drawable.fuji_astia_100_generic, false),
                TinyLut("Fujifilm", "FP 100c", R.drawable.fuji_fp_100c_1, false),
                TinyLut("Fujifilm", "Provia 100", R.drawable.fuji_provia_100_generic, false),
                TinyLut("Fujifilm", "Sensia 100", R.drawable.fuji_sensia_100, false),
                TinyLut("Fujifilm", "Superia 100", R.drawable.fuji_superia_100_1, false),
                TinyLut("Fujifilm", "Superia 1600", R.drawable.fuji_superia_1600_1, false),
                TinyLut("Fujifilm", "Superia 400", R.drawable.fuji_superia_400_1, false),
                TinyLut("Fujifilm", "Superia 800", R.drawable.fuji_superia_800_1, false),
                TinyLut("Fujifilm", "Velvia 50", R.drawable.fuji_velvia_50, false),
                TinyLut("Fujifilm", "Velvia 100", R.drawable.fuji_velvia_100_generic, false),
            )
            ),
        TinyLutCollection(
            "Kodak",
            listOf(
                TinyLut(
                    "Kodak",
                    "Extachrome 100",
                    R.drawable.kodak_e_100_gx_ektachrome_100,
                    false
                ),
                TinyLut("Kodak", "Ektar 100", R.drawable.kodak_ektar_100, false),
                TinyLut("Kodak", "Elite 100", R.drawable.kodak_elite_100_xpro, false),
                TinyLut("Kodak", "Elite Chrome 200", R.drawable.kodak_elite_chrome_200, false),
                TinyLut("Kodak", "Elite Chrome 400", R.drawable.kodak_elite_chrome_400, false),
                TinyLut("Kodak", "Elite Color 200", R.drawable.kodak_elite_color_200, false),
                TinyLut("Kodak", "Elite Color 400", R.drawable.kodak_elite_color_400, false),
                TinyLut(
                    "Kodak",
                    "Kodachrome 200",
                    R.drawable.kodak_kodachrome_200,
                    false
                ),
                TinyLut("Kodak", "Kodachrome 25", R.drawable.kodak_kodachrome_25, false),
                TinyLut("Kodak", "Kodachrome 64", R.drawable.kodak_kodachrome_64, false),
                TinyLut("Kodak", "Porta 160", R.drawable.kodak_portra_160_1, false),
                TinyLut("Kodak", "Porta 400", R.drawable.kodak_portra_400_1, false),
                TinyLut("Kodak", "Porta 800", R.drawable.kodak_portra_800_1, false),
            )
        ),
        TinyLutCollection(
            "Polaroid",
            listOf(
                TinyLut("Polaroid", "669", R.drawable.polaroid_669_1, false),
                TinyLut("Polaroid", "690", R.drawable.polaroid_690_1, false),
                TinyLut("Polaroid", "Polachrome", R.drawable.polaroid_polachrome, false),
                TinyLut("Polaroid", "PX 680", R.drawable.polaroid_px_680_warm_1, false),
                TinyLut("Polaroid", "PX 70", R.drawable.polaroid_px_70_1, false),
                TinyLut(
                    "Polaroid",
                    "Time Zero Expired",
                    R.drawable.polaroid_time_zero_expired_1,
                    false
                ),
            )

        ),
        TinyLutCollection(
            "Studio",
            listOf(
                TinyLut("Studio", "80s", R.drawable.orl_colour_80s, false),
                TinyLut("Studio", "Bleached", R.drawable.orl_colour_bleached, false),
                TinyLut("Studio", "Blue high", R.drawable.orl_colour_blue_high, false),
                TinyLut("Studio", "Standard", R.drawable.orl_colour_standard, false),
                TinyLut("Studio", "L High key", R.drawable.orl_legacy_colour_alpha_hi_key, false),
                TinyLut("Studio", "L Alpha", R.drawable.orl_legacy_colour_alpha, false),
                TinyLut("Studio", "Warm vivid", R.drawable.orl_colour_warm_vivd, false),
                TinyLut("Studio", "Negative", R.drawable.colornegative, false),
                TinyLut("Studio", "None", -1, false)
            )
        )
    )

    /**
     * Seven brand groups with 1, 4, 7, 5, 5, 3 and 8 entries, 33 in all, each built with
     * isMonochrome true to match the list it sits in. Ilford and Rollei appear only here, while
     * AGFA, Fujifilm, Kodak, Polaroid and Studio appear in both lists with different entries.
     * Unlike the colour Studio group, this Studio group has no None entry, so every resId here is
     * an R.drawable reference.
     */
    val monochromeCollections = listOf(
        TinyLutCollection(
            "AGFA",
            listOf(
                TinyLut("AGFA", "APX 25", R.drawable.agfa_apx_25, true),
            )
        ),
        TinyLutCollection(
            "Fujifilm",
            listOf(
                TinyLut("Fujifilm", "FP 3000B", R.drawable.fuji_fp_3000b_1, true),
                TinyLut("Fujifilm", "FP 3000B HC", R.drawable.fuji_fp_3000b_hc, true),
                TinyLut("Fujifilm", "Neopan 1600", R.drawable.fuji_neopan_1600_1, true),
                TinyLut("Fujifilm", "Neopan Acros 100", R.drawable.fuji_neopan_acros_100, true),
            )
        ),
        TinyLutCollection(
            "Ilford",
            listOf(
                TinyLut("Ilford", "Delta 100", R.drawable.ilford_delta_100, true),
                TinyLut("Ilford", "Delta 400", R.drawable.ilford_delta_400, true),
                TinyLut("Ilford", "Delta 3200", R.drawable.ilford_delta_3200_1, true),
                TinyLut("Ilford", "HP Plus 400", R.drawable.ilford_hp5_plus_400, true),
                TinyLut("Ilford", "HPS 800", R.drawable.ilford_hps_800, true),
                TinyLut("Ilford", "Pan F Plus 50", R.drawable.ilford_pan_f_plus_50, true),
                TinyLut("Ilford", "XP2", R.drawable.ilford_xp2, true),
            )
        ),
        TinyLutCollection(
            "Kodak",
            listOf(
                TinyLut("Kodak", "BW 400 CN", R.drawable.kodak_bw_400_cn, true),
                TinyLut("Kodak", "TMax 100", R.drawable.kodak_t_max_100, true),
                TinyLut("Kodak", "TMax 400", R.drawable.kodak_t_max_400, true),
                TinyLut("Kodak", "TMax 3200", R.drawable.kodak_tmax_3200_1, true),
                TinyLut("Kodak", "Tri X 400", R.drawable.kodak_tri_x_400_1, true)
            )
        ),
        TinyLutCollection(
            "Polaroid",
            listOf(
                TinyLut("Polaroid", "664", R.drawable.polaroid_664, true),
                TinyLut("Polaroid", "665", R.drawable.polaroid_665_1, true),
                TinyLut("Polaroid", "667", R.drawable.polaroid_667, true),
                TinyLut("Polaroid", "672", R.drawable.polaroid_672, true),
                TinyLut("Polaroid", "PX 100UV", R.drawable.polaroid_px_100uv_cold_1, true),
            )
        ),
        TinyLutCollection(
            "Rollei",
            listOf(
                TinyLut("Rollei", "IR 400", R.drawable.rollei_ir_400, true),
                TinyLut("Rollei", "Ortho 25", R.drawable.rollei_ortho_25, true),
                TinyLut("Rollei", "Retro 80s", R.drawable.rollei_retro_80s, true),
            )
        ),
        TinyLutCollection(
            "Studio",
            listOf(
                TinyLut("Studio", "Mono standard", R.drawable.orl_mono_standard, true),
                TinyLut("Studio", "Mono standard alt", R.drawable.orl_mono_standard_alt, true),
                TinyLut("Studio", "L Mono High key", R.drawable.orl_legacy_mono_alpha_hi_key, true),
                TinyLut("Studio", "L Mono Alpha", R.drawable.orl_legacy_mono_alpha, true),
                TinyLut("Studio", "L Mono Portrait", R.drawable.orl_legacy_mono_portrait, true),
                TinyLut("Studio", "Mono crisp", R.drawable.orl_mono_crisp, true),
                TinyLut("Studio", "Mono portrait", R.drawable.orl_mono_portrait, true),
                TinyLut("Studio", "Mono premium", R.drawable.orl_mono_premium, true)
            )
        )
    )
}
