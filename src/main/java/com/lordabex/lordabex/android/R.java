package com.lordabex.lordabex.android;

public final class R {
    private R() {
    }

    public static final class color {
        public static int active_color = 2131099675;
        public static int color_accent = 2131099725;
        public static int color_primary = 2131099726;
        public static int color_primary_dark = 2131099727;
        public static int highlightFontColor = 2131099794;
        public static int highlight_font_color = 2131099795;
        public static int inactive_color = 2131099798;
        public static int launcher_background = 2131099799;
        public static int left_menu_bg_color = 2131099800;
        public static int list_bg_color = 2131099801;
        public static int primary_font_color = 2131100650;
        public static int right_menu_bg_color = 2131100657;
        public static int splash_bg_color = 2131100664;
        public static int submenu_bg_color = 2131100666;
        public static int thumb_color = 2131100673;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg = 2131230843;
        public static int bg2 = 2131230844;
        public static int bird = 2131230845;
        public static int btn_frame = 2131230850;
        public static int ce19 = 2131230911;
        public static int ce650 = 2131230912;
        public static int default_product = 2131230932;
        public static int file = 2131231020;
        public static int fusion_mode = 2131231021;
        public static int gray_mode = 2131231024;
        public static int green_heat = 2131231025;
        public static int ic_ballistic = 2131231029;
        public static int ic_launcher = 2131231076;
        public static int ic_launcher_1 = 2131231077;
        public static int ic_launcher_background = 2131231078;
        public static int ir_mode = 2131231234;
        public static int iron_red_mode = 2131231235;
        public static int photo_mode = 2131231418;
        public static int product = 2131231419;
        public static int product_demo = 2131231420;
        public static int record_start = 2131231463;
        public static int record_stop = 2131231464;
        public static int select_view = 2131231465;
        public static int setting = 2131231466;
        public static int sky = 2131231467;
        public static int splash_bresser_icon = 2131231468;
        public static int splash_icon = 2131231469;
        public static int splash_screen = 2131231470;
        public static int take_photo = 2131231471;
        public static int tkc = 2131231473;
        public static int tune = 2131231476;
        public static int video_mode = 2131231493;
        public static int white_mode = 2131231508;
        public static int zs = 2131231509;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int navbar_height = 2131166289;

        private dimen() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about = 2131820571;
        public static int about_us_url = 2131820572;
        public static int app_name = 2131820579;
        public static int app_store_id = 2131820580;
        public static int app_updater_error_notification_content = 2131820581;
        public static int app_updater_error_notification_content_re_download = 2131820582;
        public static int app_updater_error_notification_title = 2131820583;
        public static int app_updater_finish_notification_content = 2131820584;
        public static int app_updater_finish_notification_title = 2131820585;
        public static int app_updater_notification_cancel_download = 2131820586;
        public static int app_updater_progress_notification_content = 2131820596;
        public static int app_updater_progress_notification_title = 2131820597;
        public static int app_updater_start_notification_content = 2131820598;
        public static int app_updater_start_notification_title = 2131820599;
        public static int app_version = 2131820600;
        public static int ballistic_add_wind = 2131820602;
        public static int ballistic_adj_velocity = 2131820603;
        public static int ballistic_altitude = 2131820604;
        public static int ballistic_azimuth = 2131820605;
        public static int ballistic_bc = 2131820606;
        public static int ballistic_bullet_diameter = 2131820607;
        public static int ballistic_bullet_length = 2131820608;
        public static int ballistic_bullet_props = 2131820609;
        public static int ballistic_bullet_weight = 2131820610;
        public static int ballistic_calculate = 2131820611;
        public static int ballistic_calculating = 2131820612;
        public static int ballistic_cant_angle = 2131820613;
        public static int ballistic_coriolis = 2131820614;
        public static int ballistic_coriolis_enabled = 2131820615;
        public static int ballistic_coriolis_h = 2131820616;
        public static int ballistic_coriolis_v = 2131820617;
        public static int ballistic_description = 2131820618;
        public static int ballistic_distance = 2131820619;
        public static int ballistic_drag_model = 2131820620;
        public static int ballistic_drop = 2131820621;
        public static int ballistic_energy = 2131820622;
        public static int ballistic_env_params = 2131820623;
        public static int ballistic_error = 2131820624;
        public static int ballistic_firearm_props = 2131820625;
        public static int ballistic_humidity = 2131820626;
        public static int ballistic_input = 2131820627;
        public static int ballistic_invalid_input = 2131820628;
        public static int ballistic_latitude = 2131820629;
        public static int ballistic_load_preset = 2131820630;
        public static int ballistic_look_angle = 2131820631;
        public static int ballistic_mach = 2131820632;
        public static int ballistic_max_ordinate = 2131820633;
        public static int ballistic_max_ordinate_range = 2131820634;
        public static int ballistic_model = 2131820635;
        public static int ballistic_muzzle_velocity = 2131820636;
        public static int ballistic_new_profile = 2131820637;
        public static int ballistic_presets = 2131820638;
        public static int ballistic_pressure = 2131820639;
        public static int ballistic_profile = 2131820640;
        public static int ballistic_range = 2131820641;
        public static int ballistic_ref_temp = 2131820642;
        public static int ballistic_relative_angle = 2131820643;
        public static int ballistic_remove = 2131820644;
        public static int ballistic_result = 2131820645;
        public static int ballistic_save = 2131820646;
        public static int ballistic_sensitivity = 2131820647;
        public static int ballistic_sight_height = 2131820648;
        public static int ballistic_spin_drift = 2131820649;
        public static int ballistic_stability = 2131820650;
        public static int ballistic_temp_sensitivity = 2131820651;
        public static int ballistic_temperature = 2131820652;
        public static int ballistic_time = 2131820653;
        public static int ballistic_title = 2131820654;
        public static int ballistic_trajectory = 2131820655;
        public static int ballistic_twist_rate = 2131820656;
        public static int ballistic_velocity = 2131820657;
        public static int ballistic_wind_direction = 2131820658;
        public static int ballistic_wind_end = 2131820659;
        public static int ballistic_wind_segments = 2131820660;
        public static int ballistic_wind_speed = 2131820661;
        public static int ballistic_wind_start = 2131820662;
        public static int ballistic_windage = 2131820663;
        public static int ballistic_zero_range = 2131820664;
        public static int bird = 2131820665;
        public static int black_heat = 2131820666;
        public static int brightness = 2131820672;
        public static int cancel = 2131820680;
        public static int close = 2131820730;
        public static int confirm = 2131820751;
        public static int connected = 2131820752;
        public static int contact_us = 2131820753;
        public static int contrast = 2131820754;
        public static int delete_warn_msg = 2131820758;
        public static int delete_warn_title = 2131820759;
        public static int device = 2131820760;
        public static int disconnected = 2131820761;
        public static int display_image = 2131820762;
        public static int display_video = 2131820763;
        public static int done = 2131820764;
        public static int drag_model_custom = 2131820765;
        public static int drag_model_g1 = 2131820766;
        public static int drag_model_g2 = 2131820767;
        public static int drag_model_g5 = 2131820768;
        public static int drag_model_g6 = 2131820769;
        public static int drag_model_g7 = 2131820770;
        public static int drag_model_g8 = 2131820771;
        public static int drag_model_gl = 2131820772;
        public static int drag_model_ra4 = 2131820773;
        public static int edit = 2131820775;
        public static int file_browser = 2131820850;
        public static int file_title = 2131820851;
        public static int firmware_version = 2131820852;
        public static int found_new_version = 2131820853;
        public static int fusion = 2131820854;
        public static int green_heat = 2131820855;
        public static int home = 2131820857;
        public static int imaging = 2131820861;
        public static int iron_red = 2131820864;
        public static int licence = 2131820867;
        public static int main_title = 2131820951;
        public static int menu = 2131820984;
        public static int mobile = 2131820985;
        public static int mode = 2131820986;
        public static int multi_delete = 2131821091;
        public static int none_select_warn_title = 2131821097;
        public static int params = 2131821099;
        public static int preview_title = 2131821105;
        public static int privacy_and_terms = 2131821106;
        public static int privacy_policy = 2131821107;
        public static int privacy_url = 2131821108;
        public static int product_name = 2131821109;
        public static int product_title = 2131821110;
        public static int pseudo_color = 2131821111;
        public static int record = 2131821114;
        public static int red_heat = 2131821115;
        public static int remote_share_warn_msg = 2131821116;
        public static int remote_share_warn_title = 2131821117;
        public static int select_all = 2131821122;
        public static int separator = 2131821124;
        public static int settings = 2131821125;
        public static int share = 2131821126;
        public static int sky = 2131821129;
        public static int take_photo = 2131821137;
        public static int unit_deg = 2131821144;
        public static int unit_f = 2131821145;
        public static int unit_fps = 2131821146;
        public static int unit_ft = 2131821147;
        public static int unit_gr = 2131821148;
        public static int unit_in = 2131821149;
        public static int unit_inhg = 2131821150;
        public static int unit_inhg_per_hr = 2131821151;
        public static int unit_j = 2131821152;
        public static int unit_m = 2131821153;
        public static int unit_mph = 2131821154;
        public static int unit_ms = 2131821155;
        public static int unit_pct = 2131821156;
        public static int unit_s = 2131821157;
        public static int unit_twr = 2131821158;
        public static int unit_yd = 2131821159;
        public static int unit_yd_short = 2131821160;
        public static int unselect_all = 2131821161;
        public static int update = 2131821162;
        public static int white_heat = 2131821176;
        public static int zoom = 2131821177;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int MyTheme_Base = 2131886441;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017153;

        private xml() {
        }
    }
}
