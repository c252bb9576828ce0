package com.pelreto.wlcaviapp;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f050029;
        public static final int colorPrimaryDark = 0x7f05002a;
        public static final int ic_launcher_background = 0x7f050048;
        public static final int primary_color = 0x7f050057;

        private color() {
        }
    }

    public static final class drawable {
        public static final int gray_round_background = 0x7f070072;
        public static final int ic_arrow_alt_circle_left_regular = 0x7f070073;
        public static final int ic_arrow_back = 0x7f070074;
        public static final int ic_arrow_left = 0x7f070075;
        public static final int ic_launcher_background = 0x7f070076;
        public static final int ic_network_offline = 0x7f070077;
        public static final int ic_notification = 0x7f070078;
        public static final int ic_refresh = 0x7f070079;
        public static final int ic_wl_notification = 0x7f07007a;
        public static final int orange_round_corners_background = 0x7f070087;
        public static final int splash_view = 0x7f070088;
        public static final int toolbar_logo = 0x7f07008a;
        public static final int white_round_corners_background = 0x7f07008d;
        public static final int yellow_round_corners_background = 0x7f07008e;

        private drawable() {
        }
    }

    public static final class font {
        public static final int montserrat_regular = 0x7f080000;

        private font() {
        }
    }

    public static final class id {
        public static final int imageView = 0x7f090067;
        public static final int imgLogo = 0x7f090069;
        public static final int mainWebView = 0x7f090073;
        public static final int openSettingsButton = 0x7f090081;
        public static final int progressBar = 0x7f090083;
        public static final int refreshButton = 0x7f090089;
        public static final int textView = 0x7f0900ba;
        public static final int textView2 = 0x7f0900bb;
        public static final int title = 0x7f0900bd;
        public static final int toolbar = 0x7f0900c0;
        public static final int tryAgainButton = 0x7f0900c3;
        public static final int webView = 0x7f0900d1;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f0c001c;
        public static final int external_links_layout = 0x7f0c0024;
        public static final int view_network_offline = 0x7f0c002f;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_browser = 0x7f0d0001;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f10001c;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f10001d;
        public static final int default_web_client_id = 0x7f100030;
        public static final int failed_during_reminder_setup_text = 0x7f100044;
        public static final int firebase_database_url = 0x7f100046;
        public static final int gcm_defaultSenderId = 0x7f100047;
        public static final int google_api_key = 0x7f100048;
        public static final int google_app_id = 0x7f100049;
        public static final int google_crash_reporting_api_key = 0x7f10004a;
        public static final int google_storage_bucket = 0x7f10004b;
        public static final int image_picker_title = 0x7f10004c;
        public static final int memory_full = 0x7f10004d;
        public static final int network_offline_image_description = 0x7f10004e;
        public static final int network_offline_message_text = 0x7f10004f;
        public static final int network_offline_settings_button_text = 0x7f100050;
        public static final int network_offline_title_text = 0x7f100051;
        public static final int network_offline_tryagain_button_text = 0x7f100052;
        public static final int project_id = 0x7f100053;
        public static final int splash_image_description = 0x7f100055;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f110005;
        public static final int ImagePickerTheme = 0x7f1100a2;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f130002;

        private xml() {
        }
    }
}
