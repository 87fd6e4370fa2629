package io.cytanor.lento4;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 2130837506;
        public static int ic_launcher_background = 2130837509;
        public static int purple_200 = 2130837512;
        public static int purple_500 = 2130837513;
        public static int purple_700 = 2130837514;
        public static int teal_200 = 2130837515;
        public static int teal_700 = 2130837516;
        public static int white = 2130837519;
    }
    public static final class drawable {
        private drawable() {}
        public static int agfa_apx_25 = 2130968576;
        public static int agfa_precisa_100 = 2130968577;
        public static int agfa_vista_200 = 2130968578;
        public static int colornegative = 2130968579;
        public static int fuji_160c_1 = 2130968580;
        public static int fuji_400h_1 = 2130968581;
        public static int fuji_800z_1 = 2130968582;
        public static int fuji_astia_100_generic = 2130968583;
        public static int fuji_fp_100c_1 = 2130968584;
        public static int fuji_fp_3000b_1 = 2130968585;
        public static int fuji_fp_3000b_hc = 2130968586;
        public static int fuji_neopan_1600_1 = 2130968587;
        public static int fuji_neopan_acros_100 = 2130968588;
        public static int fuji_provia_100_generic = 2130968589;
        public static int fuji_sensia_100 = 2130968590;
        public static int fuji_superia_100_1 = 2130968591;
        public static int fuji_superia_1600_1 = 2130968592;
        public static int fuji_superia_400_1 = 2130968593;
        public static int fuji_superia_800_1 = 2130968594;
        public static int fuji_velvia_100_generic = 2130968595;
        public static int fuji_velvia_50 = 2130968596;
        public static int ic_agfa = 2130968597;
        public static int ic_anamorphic = 2130968598;
        public static int ic_auto_white_balance = 2130968599;
        public static int ic_back_camera = 2130968600;
        public static int ic_cloud = 2130968607;
        public static int ic_daylight = 2130968608;
        public static int ic_down = 2130968609;
        public static int ic_exposure = 2130968610;
        public static int ic_exposure_temp = 2130968611;
        public static int ic_film = 2130968612;
        public static int ic_flash_off = 2130968613;
        public static int ic_flash_on = 2130968614;
        public static int ic_fluorescent = 2130968615;
        public static int ic_focus = 2130968616;
        public static int ic_front_camera = 2130968617;
        public static int ic_fuji = 2130968618;
        public static int ic_grain = 2130968619;
        public static int ic_grain_off = 2130968620;
        public static int ic_hal = 2130968621;
        public static int ic_ilform = 2130968622;
        public static int ic_kodak = 2130968623;
        public static int ic_launcher_background = 2130968624;
        public static int ic_launcher_foreground = 2130968625;
        public static int ic_lut = 2130968626;
        public static int ic_cytanor_film = 2130968627;
        public static int ic_overflow = 2130968628;
        public static int ic_polaroid = 2130968629;
        public static int ic_rollei = 2130968630;
        public static int ic_show_hide = 2130968631;
        public static int ic_tungsten = 2130968632;
        public static int ilford_delta_100 = 2130968633;
        public static int ilford_delta_3200_1 = 2130968634;
        public static int ilford_delta_400 = 2130968635;
        public static int ilford_hp5_plus_400 = 2130968636;
        public static int ilford_hps_800 = 2130968637;
        public static int ilford_pan_f_plus_50 = 2130968638;
        public static int ilford_xp2 = 2130968639;
        public static int kodak_bw_400_cn = 2130968640;
        public static int kodak_e_100_gx_ektachrome_100 = 2130968641;
        public static int kodak_ektar_100 = 2130968642;
        public static int kodak_elite_100_xpro = 2130968643;
        public static int kodak_elite_chrome_200 = 2130968644;
        public static int kodak_elite_chrome_400 = 2130968645;
        public static int kodak_elite_color_200 = 2130968646;
        public static int kodak_elite_color_400 = 2130968647;
        public static int kodak_kodachrome_200 = 2130968648;
        public static int kodak_kodachrome_25 = 2130968649;
        public static int kodak_kodachrome_64 = 2130968650;
        public static int kodak_portra_160_1 = 2130968651;
        public static int kodak_portra_400_1 = 2130968652;
        public static int kodak_portra_800_1 = 2130968653;
        public static int kodak_t_max_100 = 2130968654;
        public static int kodak_t_max_400 = 2130968655;
        public static int kodak_tmax_3200_1 = 2130968656;
        public static int kodak_tri_x_400_1 = 2130968657;
        public static int orl_colour_80s = 2130968671;
        public static int orl_colour_bleached = 2130968672;
        public static int orl_colour_blue_high = 2130968673;
        public static int orl_colour_standard = 2130968674;
        public static int orl_colour_warm_vivd = 2130968675;
        public static int orl_legacy_colour_alpha = 2130968676;
        public static int orl_legacy_colour_alpha_hi_key = 2130968677;
        public static int orl_legacy_mono_alpha = 2130968678;
        public static int orl_legacy_mono_alpha_hi_key = 2130968679;
        public static int orl_legacy_mono_portrait = 2130968680;
        public static int orl_mono_crisp = 2130968681;
        public static int orl_mono_portrait = 2130968682;
        public static int orl_mono_premium = 2130968683;
        public static int orl_mono_standard = 2130968684;
        public static int orl_mono_standard_alt = 2130968685;
        public static int polaroid_664 = 2130968686;
        public static int polaroid_665_1 = 2130968687;
        public static int polaroid_667 = 2130968688;
        public static int polaroid_669_1 = 2130968689;
        public static int polaroid_672 = 2130968690;
        public static int polaroid_690_1 = 2130968691;
        public static int polaroid_polachrome = 2130968692;
        public static int polaroid_px_100uv_cold_1 = 2130968693;
        public static int polaroid_px_680_warm_1 = 2130968694;
        public static int polaroid_px_70_1 = 2130968695;
        public static int polaroid_time_zero_expired_1 = 2130968696;
        public static int rollei_ir_400 = 2130968697;
        public static int rollei_ortho_25 = 2130968698;
        public static int rollei_retro_80s = 2130968699;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131296257;
    }
    public static final class style {
        private style() {}
        public static int Theme_Lento4 = 2131361801;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
    }
}
