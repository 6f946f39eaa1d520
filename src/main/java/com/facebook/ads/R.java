package com.facebook.ads;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772009;
        public static final int adSizes = 2130772010;
        public static final int adUnitId = 2130772011;
        public static final int circleCrop = 2130772239;
        public static final int imageAspectRatio = 2130772238;
        public static final int imageAspectRatioAdjust = 2130772237;
    }
    public static final class color {
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837632;
        public static final int common_ic_googleplayservices = 2130837653;
    }
    public static final class id {
        public static final int adjust_height = 2131624010;
        public static final int adjust_width = 2131624011;
        public static final int none = 2131623957;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131492871;
    }
    public static final class raw {
        public static final int gtm_analytics = 2131099648;
    }
    public static final class string {
        public static final int accept = 2131165203;
        public static final int common_google_play_services_api_unavailable_text = 2131165248;
        public static final int common_google_play_services_enable_button = 2131165249;
        public static final int common_google_play_services_enable_text = 2131165250;
        public static final int common_google_play_services_enable_title = 2131165251;
        public static final int common_google_play_services_install_button = 2131165252;
        public static final int common_google_play_services_install_text_phone = 2131165253;
        public static final int common_google_play_services_install_text_tablet = 2131165254;
        public static final int common_google_play_services_install_title = 2131165255;
        public static final int common_google_play_services_invalid_account_text = 2131165256;
        public static final int common_google_play_services_invalid_account_title = 2131165257;
        public static final int common_google_play_services_network_error_text = 2131165258;
        public static final int common_google_play_services_network_error_title = 2131165259;
        public static final int common_google_play_services_notification_ticker = 2131165260;
        public static final int common_google_play_services_sign_in_failed_text = 2131165265;
        public static final int common_google_play_services_sign_in_failed_title = 2131165266;
        public static final int common_google_play_services_unknown_issue = 2131165267;
        public static final int common_google_play_services_unsupported_text = 2131165268;
        public static final int common_google_play_services_unsupported_title = 2131165269;
        public static final int common_google_play_services_update_button = 2131165270;
        public static final int common_google_play_services_update_text = 2131165271;
        public static final int common_google_play_services_update_title = 2131165272;
        public static final int common_google_play_services_updating_text = 2131165273;
        public static final int common_google_play_services_updating_title = 2131165274;
        public static final int common_open_on_phone = 2131165276;
        public static final int common_signin_button_text = 2131165277;
        public static final int common_signin_button_text_long = 2131165278;
        public static final int create_calendar_message = 2131165279;
        public static final int create_calendar_title = 2131165280;
        public static final int decline = 2131165281;
        public static final int store_picture_message = 2131165297;
        public static final int store_picture_title = 2131165298;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131362092;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 2130772009, 2130772010, 2130772011 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 2130772237, 2130772238, 2130772239 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
