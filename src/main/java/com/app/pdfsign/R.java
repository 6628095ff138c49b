package com.app.pdfsign;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int cardStrokeColor = 2130903200;
    }

    public static final class color {
        private color() {}

        public static final int amoled = 2131034139;
        public static final int black = 2131034147;
        public static final int ic_launcher_background = 2131034223;
        public static final int purple_200 = 2131034864;
        public static final int purple_500 = 2131034865;
        public static final int purple_700 = 2131034866;
        public static final int red_less_light = 2131034868;
        public static final int red_light = 2131034869;
        public static final int red_primary = 2131034870;
        public static final int red_secondary = 2131034871;
        public static final int strokeColor = 2131034879;
        public static final int strokeColorDark = 2131034880;
        public static final int white = 2131034890;
    }

    public static final class drawable {
        private drawable() {}

        public static final int chip_state_list = 2131165314;
        public static final int ic_arrow_back = 2131165325;
        public static final int ic_clear = 2131165335;
        public static final int ic_clear_dialog = 2131165337;
        public static final int ic_docs = 2131165339;
        public static final int ic_done = 2131165340;
        public static final int ic_download = 2131165341;
        public static final int ic_key = 2131165342;
        public static final int ic_launcher_foreground = 2131165344;
        public static final int ic_license = 2131165345;
        public static final int ic_loading = 2131165346;
        public static final int ic_login = 2131165347;
        public static final int ic_open = 2131165356;
        public static final int ic_prosign_header = 2131165357;
        public static final int ic_select_all = 2131165359;
        public static final int ic_sync = 2131165360;
        public static final int jacarta = 2131165363;
        public static final int rutoken = 2131165441;
    }

    public static final class id {
        private id() {}

        public static final int action_button = 2131230778;
        public static final int address_text = 2131230792;
        public static final int back_button = 2131230809;
        public static final int card = 2131230829;
        public static final int close_item = 2131230848;
        public static final int connect_button = 2131230854;
        public static final int container = 2131230856;
        public static final int content_layout = 2131230859;
        public static final int docs_button = 2131230890;
        public static final int documents_recycler = 2131230891;
        public static final int failed_text = 2131230928;
        public static final int failed_title = 2131230929;
        public static final int header_image = 2131230954;
        public static final int jacarta_chip = 2131230978;
        public static final int jacarta_image = 2131230979;
        public static final int key_password_text = 2131230982;
        public static final int key_password_text_layout = 2131230983;
        public static final int license_button = 2131230989;
        public static final int license_text = 2131230990;
        public static final int loading_image = 2131230997;
        public static final int loading_layout = 2131230998;
        public static final int loading_progress = 2131230999;
        public static final int ok_btn = 2131231080;
        public static final int preview_button = 2131231117;
        public static final int processing_layout = 2131231118;
        public static final int reader_chips_group = 2131231124;
        public static final int rutoken_chip = 2131231134;
        public static final int rutoken_image = 2131231135;
        public static final int select_alias_spinner = 2131231157;
        public static final int serial_text = 2131231161;
        public static final int serial_text_layout = 2131231162;
        public static final int server_text = 2131231163;
        public static final int server_text_layout = 2131231164;
        public static final int sign_button = 2131231171;
        public static final int sign_checkbox = 2131231172;
        public static final int status_text = 2131231201;
        public static final int swipe_refresh = 2131231208;
        public static final int text = 2131231223;
        public static final int title = 2131231240;
        public static final int toolbar = 2131231244;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 2131427357;
        public static final int dialog_license = 2131427375;
        public static final int fragment_auth = 2131427377;
        public static final int fragment_documents = 2131427382;
        public static final int fragment_license = 2131427385;
        public static final int item_document = 2131427388;
        public static final int item_spinner = 2131427389;
        public static final int sheet_signing = 2131427453;
    }

    public static final class menu {
        private menu() {}

        public static final int documents_menu = 2131558401;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131820622;
        public static final int auth = 2131820624;
        public static final int authorizing = 2131820625;
        public static final int back = 2131820626;
        public static final int connect = 2131820645;
        public static final int connect_token = 2131820646;
        public static final int dated = 2131820647;
        public static final int days_left = 2131820648;
        public static final int docs = 2131820649;
        public static final int documents = 2131820650;
        public static final int error = 2131820651;
        public static final int error_connecting_to_server = 2131820653;
        public static final int expired_license = 2131820655;
        public static final int failed = 2131820659;
        public static final int from = 2131820660;
        public static final int invalid_key_password = 2131820663;
        public static final int invalid_license = 2131820664;
        public static final int jacarta = 2131820666;
        public static final int keystore_not_found = 2131820667;
        public static final int license = 2131820668;
        public static final int license_activation = 2131820669;
        public static final int no_aliases_found = 2131820770;
        public static final int password = 2131820771;
        public static final int permanent_license = 2131820777;
        public static final int processed_count = 2131820778;
        public static final int restart = 2131820779;
        public static final int rutoken = 2131820780;
        public static final int select_alias = 2131820785;
        public static final int select_all = 2131820786;
        public static final int sent_all = 2131820787;
        public static final int serial_number = 2131820788;
        public static final int server_url = 2131820789;
        public static final int sign = 2131820792;
        public static final int signing = 2131820793;
        public static final int till = 2131820795;
    }

    public static final class style {
        private style() {}

        public static final int Theme_PDFSign = 2131886716;
    }
}
