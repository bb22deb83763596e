package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        static {
            FontFamily = new int[]{2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968785, 2130968793, 2130968794, 2130968795, 2130969044};
        }

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755296;
        public static final int TextAppearance_Compat_Notification_Info = 2131755297;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755298;
        public static final int TextAppearance_Compat_Notification_Time = 2131755299;
        public static final int TextAppearance_Compat_Notification_Title = 2131755300;
        public static final int Widget_Compat_NotificationActionContainer = 2131755466;
        public static final int Widget_Compat_NotificationActionText = 2131755467;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689624;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492937;
        public static final int notification_action_tombstone = 2131492938;
        public static final int notification_template_custom_big = 2131492939;
        public static final int notification_template_icon_group = 2131492940;
        public static final int notification_template_part_chronometer = 2131492941;
        public static final int notification_template_part_time = 2131492942;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361808;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296269;
        public static final int action_divider = 2131296271;
        public static final int action_image = 2131296272;
        public static final int action_text = 2131296278;
        public static final int actions = 2131296279;
        public static final int async = 2131296285;
        public static final int blocking = 2131296288;
        public static final int chronometer = 2131296330;
        public static final int dataBinding = 2131296341;
        public static final int forever = 2131296382;
        public static final int icon = 2131296390;
        public static final int icon_group = 2131296391;
        public static final int info = 2131296396;
        public static final int italic = 2131296397;
        public static final int line1 = 2131296445;
        public static final int line3 = 2131296446;
        public static final int normal = 2131296495;
        public static final int notification_background = 2131296496;
        public static final int notification_main_column = 2131296497;
        public static final int notification_main_column_container = 2131296498;
        public static final int right_icon = 2131296521;
        public static final int right_side = 2131296522;
        public static final int text = 2131296569;
        public static final int text2 = 2131296570;
        public static final int time = 2131296579;
        public static final int title = 2131296580;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230897;
        public static final int notification_bg = 2131230898;
        public static final int notification_bg_low = 2131230899;
        public static final int notification_bg_low_normal = 2131230900;
        public static final int notification_bg_low_pressed = 2131230901;
        public static final int notification_bg_normal = 2131230902;
        public static final int notification_bg_normal_pressed = 2131230903;
        public static final int notification_icon_background = 2131230904;
        public static final int notification_template_icon_bg = 2131230905;
        public static final int notification_template_icon_low_bg = 2131230906;
        public static final int notification_tile_bg = 2131230907;
        public static final int notify_panel_notification_icon_bg = 2131230908;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int notification_action_icon_size = 2131165380;
        public static final int notification_action_text_size = 2131165381;
        public static final int notification_big_circle_margin = 2131165382;
        public static final int notification_content_margin_start = 2131165383;
        public static final int notification_large_icon_height = 2131165384;
        public static final int notification_large_icon_width = 2131165385;
        public static final int notification_main_column_padding_top = 2131165386;
        public static final int notification_media_narrow_margin = 2131165387;
        public static final int notification_right_icon_size = 2131165388;
        public static final int notification_right_side_padding_top = 2131165389;
        public static final int notification_small_icon_background_padding = 2131165390;
        public static final int notification_small_icon_size_as_large = 2131165391;
        public static final int notification_subtext_size = 2131165392;
        public static final int notification_top_pad = 2131165393;
        public static final int notification_top_pad_large_text = 2131165394;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099892;
        public static final int notification_icon_bg_color = 2131099893;
        public static final int ripple_material_light = 2131099928;
        public static final int secondary_text_default_material_light = 2131099944;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968785;
        public static final int fontProviderAuthority = 2130968787;
        public static final int fontProviderCerts = 2130968788;
        public static final int fontProviderFetchStrategy = 2130968789;
        public static final int fontProviderFetchTimeout = 2130968790;
        public static final int fontProviderPackage = 2130968791;
        public static final int fontProviderQuery = 2130968792;
        public static final int fontStyle = 2130968793;
        public static final int fontWeight = 2130968795;

        private attr() {
        }
    }
}
