package tv.dorvonor.core;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int dorvonor_accent = 2131034165;
        public static int dorvonor_bg = 2131034166;
        public static int dorvonor_text = 2131034167;
    }

    public static final class drawable {
        private drawable() {}
        public static int dorvonor_icon = 2131165301;
    }

    public static final class plurals {
        private plurals() {}
        public static int call_active = 2131558400;
        public static int call_in_call = 2131558401;
        public static int dorvonor_code_wrong_left = 2131558414;
        public static int dorvonor_removals_left = 2131558423;
        public static int dorvonor_search_count = 2131558424;
        public static int dorvonor_seasons = 2131558425;
    }

    public static final class raw {
        private raw() {}
        public static int isrg_root_x1 = 2131623936;
    }

    public static final class string {
        private string() {}
        public static int call_away = 2131689529;
        public static int call_connecting = 2131689530;
        public static int call_degraded = 2131689531;
        public static int call_denied_both = 2131689532;
        public static int call_denied_both_settings = 2131689533;
        public static int call_denied_camera = 2131689534;
        public static int call_denied_camera_settings = 2131689535;
        public static int call_denied_mic = 2131689536;
        public static int call_denied_mic_settings = 2131689537;
        public static int call_line = 2131689538;
        public static int call_listening = 2131689539;
        public static int call_muted = 2131689540;
        public static int call_no_camera = 2131689541;
        public static int call_no_mic = 2131689542;
        public static int call_reconnecting = 2131689550;
        public static int call_speaking = 2131689551;
        public static int call_you = 2131689552;
        public static int chat_empty = 2131689553;
        public static int chat_rate = 2131689554;
        public static int chat_too_long = 2131689555;
        public static int dorvonor_account_full = 2131689934;
        public static int dorvonor_back = 2131689936;
        public static int dorvonor_back_title = 2131689937;
        public static int dorvonor_catalogue_failed = 2131689996;
        public static int dorvonor_catalogue_off = 2131689997;
        public static int dorvonor_catalogue_offline = 2131689998;
        public static int dorvonor_catalogue_wait = 2131689999;
        public static int dorvonor_check_email = 2131690000;
        public static int dorvonor_checking = 2131690001;
        public static int dorvonor_choose_other = 2131690002;
        public static int dorvonor_code_expired = 2131690003;
        public static int dorvonor_code_failed = 2131690004;
        public static int dorvonor_code_format = 2131690005;
        public static int dorvonor_code_label = 2131690006;
        public static int dorvonor_code_new = 2131690007;
        public static int dorvonor_code_resent = 2131690008;
        public static int dorvonor_code_sent = 2131690009;
        public static int dorvonor_code_wrong = 2131690010;
        public static int dorvonor_confirm = 2131690011;
        public static int dorvonor_device_name = 2131690020;
        public static int dorvonor_device_name_bad = 2131690021;
        public static int dorvonor_email = 2131690022;
        public static int dorvonor_episode_n = 2131690257;
        public static int dorvonor_episode_row = 2131690258;
        public static int dorvonor_episodes = 2131690259;
        public static int dorvonor_finish = 2131690260;
        public static int dorvonor_home_empty = 2131690261;
        public static int dorvonor_home_failed = 2131690262;
        public static int dorvonor_keep = 2131690263;
        public static int dorvonor_loading = 2131690264;
        public static int dorvonor_name_device = 2131690266;
        public static int dorvonor_new_device_title = 2131690267;
        public static int dorvonor_no_profiles = 2131690268;
        public static int dorvonor_offline = 2131690269;
        public static int dorvonor_offline_retry = 2131690270;
        public static int dorvonor_other_account = 2131690271;
        public static int dorvonor_password = 2131690272;
        public static int dorvonor_pin_failed = 2131690273;
        public static int dorvonor_pin_format = 2131690274;
        public static int dorvonor_pin_label = 2131690275;
        public static int dorvonor_pin_required = 2131690276;
        public static int dorvonor_pin_signed_out = 2131690277;
        public static int dorvonor_pin_title = 2131690278;
        public static int dorvonor_pin_wait = 2131690279;
        public static int dorvonor_pin_wrong = 2131690280;
        public static int dorvonor_play = 2131690282;
        public static int dorvonor_removal_limit = 2131690290;
        public static int dorvonor_remove_confirm = 2131690291;
        public static int dorvonor_remove_device = 2131690292;
        public static int dorvonor_remove_named = 2131690293;
        public static int dorvonor_remove_one = 2131690294;
        public static int dorvonor_remove_one_any = 2131690295;
        public static int dorvonor_resend = 2131690296;
        public static int dorvonor_retry = 2131690297;
        public static int dorvonor_runtime_hm = 2131690316;
        public static int dorvonor_runtime_m = 2131690317;
        public static int dorvonor_saving = 2131690318;
        public static int dorvonor_search = 2131690319;
        public static int dorvonor_search_hint = 2131690320;
        public static int dorvonor_search_label = 2131690321;
        public static int dorvonor_search_loading = 2131690322;
        public static int dorvonor_search_none = 2131690323;
        public static int dorvonor_season_n = 2131690324;
        public static int dorvonor_signin = 2131690331;
        public static int dorvonor_signin_device = 2131690332;
        public static int dorvonor_signin_email = 2131690333;
        public static int dorvonor_signin_failed = 2131690334;
        public static int dorvonor_signin_limit = 2131690335;
        public static int dorvonor_signin_offline = 2131690336;
        public static int dorvonor_signin_title = 2131690337;
        public static int dorvonor_signin_wait = 2131690338;
        public static int dorvonor_signin_wrong = 2131690339;
        public static int dorvonor_signing_in = 2131690340;
        public static int dorvonor_specials = 2131690341;
        public static int dorvonor_switch_profile = 2131690342;
        public static int dorvonor_title_failed_head = 2131690343;
        public static int dorvonor_title_not_found = 2131690344;
        public static int dorvonor_unlock = 2131690626;
        public static int dorvonor_wait = 2131690630;
        public static int dorvonor_watch_together = 2131690631;
        public static int dorvonor_who_watching = 2131690632;
        public static int player_audio = 2131690751;
        public static int player_back_10 = 2131690752;
        public static int player_back_10_short = 2131690753;
        public static int player_buffering = 2131690754;
        public static int player_capacity = 2131690755;
        public static int player_choose = 2131690756;
        public static int player_choose_no_language = 2131690757;
        public static int player_choose_no_quality = 2131690758;
        public static int player_choose_quick = 2131690759;
        public static int player_choose_retry = 2131690760;
        public static int player_choose_unknown_language = 2131690761;
        public static int player_episode_short = 2131690762;
        public static int player_failed = 2131690763;
        public static int player_forward_30 = 2131690764;
        public static int player_forward_30_short = 2131690765;
        public static int player_heading_episode = 2131690766;
        public static int player_label = 2131690767;
        public static int player_network = 2131690768;
        public static int player_next_episode = 2131690769;
        public static int player_no_stream = 2131690770;
        public static int player_pause = 2131690771;
        public static int player_plan_off = 2131690772;
        public static int player_play = 2131690773;
        public static int player_position = 2131690774;
        public static int player_premium_ended = 2131690775;
        public static int player_session_ended = 2131690776;
        public static int player_subtitles = 2131690777;
        public static int player_subtitles_off = 2131690778;
        public static int player_time = 2131690779;
        public static int player_track_n = 2131690780;
        public static int player_try_again = 2131690781;
        public static int room_badge = 2131690784;
        public static int room_call_join = 2131690785;
        public static int room_call_join_tv = 2131690786;
        public static int room_call_leave = 2131690787;
        public static int room_cam_off = 2131690788;
        public static int room_cam_on = 2131690789;
        public static int room_chat = 2131690790;
        public static int room_chat_empty = 2131690791;
        public static int room_chat_hint = 2131690792;
        public static int room_chat_line = 2131690793;
        public static int room_ended = 2131690794;
        public static int room_err_ended = 2131690795;
        public static int room_err_generic = 2131690796;
        public static int room_err_idle = 2131690797;
        public static int room_err_link = 2131690798;
        public static int room_err_not_host = 2131690799;
        public static int room_err_premium = 2131690800;
        public static int room_err_private = 2131690801;
        public static int room_err_protocol = 2131690802;
        public static int room_err_rate = 2131690803;
        public static int room_err_reconnect = 2131690804;
        public static int room_err_session = 2131690805;
        public static int room_joining = 2131690806;
        public static int room_leave = 2131690807;
        public static int room_members = 2131690808;
        public static int room_mic_off = 2131690809;
        public static int room_mic_on = 2131690810;
        public static int room_send = 2131690811;
        public static int room_share = 2131690812;
        public static int room_speaker_off = 2131690813;
        public static int room_speaker_on = 2131690814;
        public static int room_title = 2131690815;
        public static int room_waiting = 2131690816;
        public static int room_watch = 2131690817;
    }

    public static final class style {
        private style() {}
        public static int Theme_Dorvonor = 2131755281;
        public static int Theme_Dorvonor_Player = 2131755282;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 2131886080;
        public static int network_security_config = 2131886081;
    }
}
