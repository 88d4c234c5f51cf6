package androidx.viewpager;

public final class R {

    public static final class attr {
        public static int alpha = 2130968620;
        public static int font = 2130968730;
        public static int fontProviderAuthority = 2130968732;
        public static int fontProviderCerts = 2130968733;
        public static int fontProviderFetchStrategy = 2130968735;
        public static int fontProviderFetchTimeout = 2130968736;
        public static int fontProviderPackage = 2130968737;
        public static int fontProviderQuery = 2130968738;
        public static int fontStyle = 2130968740;
        public static int fontVariationSettings = 2130968741;
        public static int fontWeight = 2130968742;
        public static int ttcIndex = 2130968928;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131099734;
        public static int notification_icon_bg_color = 2131099735;
        public static int ripple_material_light = 2131099749;
        public static int secondary_text_default_material_light = 2131099751;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165265;
        public static int compat_button_inset_vertical_material = 2131165266;
        public static int compat_button_padding_horizontal_material = 2131165267;
        public static int compat_button_padding_vertical_material = 2131165268;
        public static int compat_control_corner_material = 2131165269;
        public static int compat_notification_large_icon_max_height = 2131165270;
        public static int compat_notification_large_icon_max_width = 2131165271;
        public static int notification_action_icon_size = 2131165322;
        public static int notification_action_text_size = 2131165323;
        public static int notification_big_circle_margin = 2131165324;
        public static int notification_content_margin_start = 2131165325;
        public static int notification_large_icon_height = 2131165326;
        public static int notification_large_icon_width = 2131165327;
        public static int notification_main_column_padding_top = 2131165328;
        public static int notification_media_narrow_margin = 2131165329;
        public static int notification_right_icon_size = 2131165330;
        public static int notification_right_side_padding_top = 2131165331;
        public static int notification_small_icon_background_padding = 2131165332;
        public static int notification_small_icon_size_as_large = 2131165333;
        public static int notification_subtext_size = 2131165334;
        public static int notification_top_pad = 2131165335;
        public static int notification_top_pad_large_text = 2131165336;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131230926;
        public static int notification_bg = 2131230927;
        public static int notification_bg_low = 2131230928;
        public static int notification_bg_low_normal = 2131230929;
        public static int notification_bg_low_pressed = 2131230930;
        public static int notification_bg_normal = 2131230931;
        public static int notification_bg_normal_pressed = 2131230932;
        public static int notification_icon_background = 2131230933;
        public static int notification_template_icon_bg = 2131230935;
        public static int notification_template_icon_low_bg = 2131230936;
        public static int notification_tile_bg = 2131230937;
        public static int notify_panel_notification_icon_bg = 2131230938;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131361839;
        public static int action_divider = 2131361841;
        public static int action_image = 2131361842;
        public static int action_text = 2131361848;
        public static int actions = 2131361849;
        public static int async = 2131361858;
        public static int blocking = 2131361861;
        public static int chronometer = 2131361869;
        public static int forever = 2131361951;
        public static int icon = 2131361961;
        public static int icon_group = 2131361962;
        public static int info = 2131361971;
        public static int italic = 2131361974;
        public static int line1 = 2131361980;
        public static int line3 = 2131361981;
        public static int normal = 2131361997;
        public static int notification_background = 2131361998;
        public static int notification_main_column = 2131361999;
        public static int notification_main_column_container = 2131362000;
        public static int right_icon = 2131362014;
        public static int right_side = 2131362015;
        public static int tag_transition_group = 2131362069;
        public static int tag_unhandled_key_event_manager = 2131362070;
        public static int tag_unhandled_key_listeners = 2131362071;
        public static int text = 2131362073;
        public static int text2 = 2131362074;
        public static int time = 2131362081;
        public static int title = 2131362082;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427336;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558443;
        public static int notification_action_tombstone = 2131558444;
        public static int notification_template_custom_big = 2131558451;
        public static int notification_template_icon_group = 2131558452;
        public static int notification_template_part_chronometer = 2131558456;
        public static int notification_template_part_time = 2131558457;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131886264;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131951888;
        public static int TextAppearance_Compat_Notification_Info = 2131951889;
        public static int TextAppearance_Compat_Notification_Line2 = 2131951891;
        public static int TextAppearance_Compat_Notification_Time = 2131951894;
        public static int TextAppearance_Compat_Notification_Title = 2131951896;
        public static int Widget_Compat_NotificationActionContainer = 2131952007;
        public static int Widget_Compat_NotificationActionText = 2131952008;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, R.attr.alpha, 2130968765};
        public static int[] FontFamily = {2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    private R() {
    }
}
