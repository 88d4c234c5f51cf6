package com.welbenex.vision.app;

public final class R {

    public static final class color {
        public static int black = 2131099681;
        public static int brand_red = 2131099682;
        public static int purple_200 = 2131099745;
        public static int purple_500 = 2131099746;
        public static int purple_700 = 2131099747;
        public static int teal_200 = 2131099760;
        public static int teal_700 = 2131099761;
        public static int white = 2131099792;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_app_logo = 2131230908;
        public static int ic_launcher_background = 2131230915;
        public static int ic_launcher_foreground = 2131230916;
        public static int ic_play = 2131230917;
        public static int icon_link = 2131230918;
        public static int icon_pyq = 2131230919;
        public static int icon_wechat = 2131230920;
        public static int member_level_badge_3 = 2131230921;
        public static int member_level_badge_4 = 2131230922;
        public static int member_level_badge_5 = 2131230923;
        public static int member_level_badge_6 = 2131230924;
        public static int member_level_badge_7 = 2131230925;
        public static int play_button_background = 2131230939;

        private drawable() {
        }
    }

    public static final class id {
        public static int live_player_view = 2131361984;
        public static int play_pause_icon = 2131362007;
        public static int video_click_layer = 2131362137;
        public static int video_player_view = 2131362139;

        private id() {
        }
    }

    public static final class layout {
        public static int item_live_feed = 2131558441;
        public static int item_video_feed = 2131558442;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int live_server = 2131820544;
        public static int shake = 2131820545;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int home_item_help_doc = 2131886080;
        public static int live_player_content_description = 2131886195;
        public static int play_video = 2131886255;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_StarVision = 2131951923;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;

        private xml() {
        }
    }

    private R() {
    }
}
