package com.example.applicationmralialmasekh;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034223;
        public static int purple_200 = 2131034889;
        public static int purple_500 = 2131034890;
        public static int purple_700 = 2131034891;
        public static int teal_200 = 2131034904;
        public static int teal_700 = 2131034905;
        public static int white = 2131034908;

        private color() {
        }
    }

    public static final class drawable {
        public static int account_circle_24 = 2131165304;
        public static int circle_background = 2131165315;
        public static int circle_background2 = 2131165316;
        public static int help_banner = 2131165343;
        public static int ic_help = 2131165353;
        public static int ic_help_custom = 2131165354;
        public static int ic_launcher_background = 2131165356;
        public static int ic_launcher_foreground = 2131165357;
        public static int ic_refresh = 2131165369;
        public static int outline_add_circle_24 = 2131165444;
        public static int splash_background = 2131165445;
        public static int splash_image = 2131165446;

        private drawable() {
        }
    }

    public static final class id {
        public static int customViewContainer = 2131230866;
        public static int english_learning_loading = 2131230912;
        public static int helpImage = 2131230946;
        public static int help_button = 2131230947;
        public static int loading_container = 2131230982;
        public static int refresh_button = 2131231108;
        public static int webview = 2131231245;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int bottom_sheet_help = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int english_learning_loading = 2131689473;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int gcm_defaultSenderId = 2131755085;
        public static int google_api_key = 2131755086;
        public static int google_app_id = 2131755087;
        public static int google_crash_reporting_api_key = 2131755088;
        public static int google_storage_bucket = 2131755089;
        public static int project_id = 2131755207;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AppStarting = 2131821094;
        public static int Theme_ApplicationMrAliAlmasekh = 2131821095;
        public static int Theme_ApplicationMralialmasekh = 2131821096;
        public static int Theme_Transparent = 2131821182;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951619;

        private xml() {
        }
    }
}
