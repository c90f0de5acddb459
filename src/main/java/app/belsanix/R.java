package app.belsanix;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int network_security_config = 2132017152;

        private xml() {
        }
    }

    public static final class string {
        public static int alerts_title = 2131820571;
        public static int app_name = 2131820573;
        public static int btn_check = 2131820581;
        public static int btn_clear_cache = 2131820582;
        public static int btn_login = 2131820583;
        public static int btn_logout = 2131820584;
        public static int btn_read_all = 2131820585;
        public static int btn_register = 2131820586;
        public static int check_hint = 2131820597;
        public static int check_title = 2131820598;
        public static int empty_alerts = 2131820601;
        public static int hint_email = 2131820608;
        public static int hint_name = 2131820609;
        public static int hint_password = 2131820610;
        public static int label_alerts_week = 2131820613;
        public static int label_auto_start = 2131820614;
        public static int label_cache = 2131820615;
        public static int label_domains_checked = 2131820616;
        public static int label_family_alerts = 2131820617;
        public static int label_family_members = 2131820618;
        public static int label_global_reports = 2131820619;
        public static int label_global_threats = 2131820620;
        public static int label_notifications = 2131820621;
        public static int label_protection_level = 2131820622;
        public static int label_threats_blocked = 2131820623;
        public static int label_trust_score = 2131820624;
        public static int level_balanced = 2131820625;
        public static int level_balanced_desc = 2131820626;
        public static int level_relaxed = 2131820627;
        public static int level_relaxed_desc = 2131820628;
        public static int level_strict = 2131820629;
        public static int level_strict_desc = 2131820630;
        public static int link_register = 2131820631;
        public static int login_subtitle = 2131820632;
        public static int login_title = 2131820633;
        public static int nav_alerts = 2131820734;
        public static int nav_check = 2131820737;
        public static int nav_home = 2131820738;
        public static int nav_settings = 2131820739;
        public static int protection_active = 2131820745;
        public static int protection_inactive = 2131820746;
        public static int section_community = 2131820751;
        public static int section_family = 2131820752;
        public static int settings_title = 2131820753;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BelsaNix = 2131886631;

        private style() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131689472;

        private navigation() {
        }
    }

    public static final class menu {
        public static int bottom_nav = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int fragment_alerts = 2131427374;
        public static int fragment_check = 2131427375;
        public static int fragment_home = 2131427376;
        public static int fragment_settings = 2131427377;
        public static int item_alert = 2131427380;

        private layout() {
        }
    }

    public static final class id {
        public static int alert_domain = 2131230792;
        public static int alert_explanation = 2131230793;
        public static int alert_icon = 2131230794;
        public static int alert_score = 2131230795;
        public static int alert_source = 2131230796;
        public static int alert_time = 2131230797;
        public static int bottom_nav = 2131230821;
        public static int btn_check = 2131230826;
        public static int btn_clear_cache = 2131230827;
        public static int btn_login = 2131230828;
        public static int btn_logout = 2131230829;
        public static int btn_read_all = 2131230830;
        public static int btn_register = 2131230831;
        public static int card_family = 2131230836;
        public static int card_protection = 2131230837;
        public static int card_result = 2131230838;
        public static int icon_protection = 2131230953;
        public static int input_email = 2131230962;
        public static int input_name = 2131230963;
        public static int input_password = 2131230964;
        public static int input_url = 2131230965;
        public static int link_register = 2131230981;
        public static int nav_alerts = 2131231046;
        public static int nav_check = 2131231047;
        public static int nav_graph = 2131231049;
        public static int nav_home = 2131231050;
        public static int nav_host_fragment = 2131231051;
        public static int nav_settings = 2131231053;
        public static int progress_bar = 2131231108;
        public static int radio_balanced = 2131231112;
        public static int radio_group_protection = 2131231113;
        public static int radio_relaxed = 2131231114;
        public static int radio_strict = 2131231115;
        public static int recycler_alerts = 2131231118;
        public static int register_fields = 2131231119;
        public static int stat_alerts_week = 2131231185;
        public static int stat_domains_checked = 2131231186;
        public static int stat_family_alerts = 2131231187;
        public static int stat_family_members = 2131231188;
        public static int stat_global_reports = 2131231189;
        public static int stat_global_threats = 2131231190;
        public static int stat_threats_blocked = 2131231191;
        public static int stat_trust_score = 2131231192;
        public static int swipe_refresh = 2131231200;
        public static int switch_auto_start = 2131231201;
        public static int switch_notifications = 2131231202;
        public static int switch_protection = 2131231203;
        public static int text_cache_count = 2131231225;
        public static int text_empty = 2131231226;
        public static int text_error = 2131231227;
        public static int text_protection_status = 2131231231;
        public static int text_result_domain = 2131231232;
        public static int text_result_education = 2131231233;
        public static int text_result_explanation = 2131231234;
        public static int text_result_icon = 2131231235;
        public static int text_result_safe_url = 2131231236;
        public static int text_result_score = 2131231237;
        public static int text_result_title = 2131231238;
        public static int text_user_email = 2131231239;
        public static int text_user_name = 2131231240;
        public static int text_version = 2131231241;

        private id() {
        }
    }

    public static final class drawable {
        public static int ic_alert = 2131165318;
        public static int ic_check = 2131165326;
        public static int ic_settings = 2131165338;
        public static int ic_shield = 2131165339;
        public static int ic_stop = 2131165340;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int card_radius = 2131099730;
        public static int padding_small = 2131100437;
        public static int padding_standard = 2131100438;
        public static int text_body = 2131100440;
        public static int text_caption = 2131100441;
        public static int text_title = 2131100442;

        private dimen() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int blue_dark = 2131034147;
        public static int blue_light = 2131034148;
        public static int gray_100 = 2131034209;
        public static int gray_200 = 2131034210;
        public static int gray_300 = 2131034211;
        public static int gray_400 = 2131034212;
        public static int gray_50 = 2131034213;
        public static int gray_500 = 2131034214;
        public static int gray_600 = 2131034215;
        public static int gray_700 = 2131034216;
        public static int gray_800 = 2131034217;
        public static int green = 2131034218;
        public static int green_light = 2131034219;
        public static int orange = 2131034875;
        public static int orange_light = 2131034876;
        public static int purple = 2131034885;
        public static int purple_light = 2131034886;
        public static int red = 2131034887;
        public static int red_light = 2131034888;
        public static int white = 2131034903;

        private color() {
        }
    }
}
