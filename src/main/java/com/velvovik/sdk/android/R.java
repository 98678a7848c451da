package com.velvovik.sdk.android;

public final class R {
    private R() {}

    public static final class attr {
        public static final int bannerSize = 2130968666;
        public static final int maxHeight = 2130969316;
        public static final int maxWidth = 2130969320;

        private attr() {}
    }

    public static final class drawable {
        public static final int cas_ad_choices = 2131231045;
        public static final int cas_file = 2131231048;
        public static final int cas_heart = 2131231049;
        public static final int cas_ip_cat = 2131231050;
        public static final int cas_ip_config = 2131231051;
        public static final int cas_ip_config_pause = 2131231052;
        public static final int cas_ip_ic_arrow_back = 2131231053;
        public static final int cas_ip_ic_arrow_right = 2131231054;
        public static final int cas_ip_ic_circle_close = 2131231055;
        public static final int cas_ip_ic_circle_green_check = 2131231056;
        public static final int cas_ip_ic_circle_orange_alert = 2131231057;
        public static final int cas_ip_ic_circle_red_error = 2131231058;
        public static final int cas_ip_ic_click = 2131231059;
        public static final int cas_logo_short = 2131231060;
        public static final int cas_megaphone = 2131231061;
        public static final int cas_protection_data = 2131231062;
        public static final int cas_star = 2131231063;

        private drawable() {}
    }

    public static final class id {
        public static final int Adaptive = 2131361793;
        public static final int Leaderboard728x90 = 2131361798;
        public static final int MediumRectangle300x250 = 2131361800;
        public static final int SmartBanner = 2131361807;
        public static final int Standard320x50 = 2131361808;
        public static final int cas_bg_card_liner_layout = 2131362033;
        public static final int cas_consent_accept = 2131362034;
        public static final int cas_consent_agrees = 2131362035;
        public static final int cas_consent_body = 2131362036;
        public static final int cas_consent_decline = 2131362037;
        public static final int cas_consent_logo = 2131362038;
        public static final int cas_container = 2131362039;
        public static final int cas_image_loader_call_tag = 2131362040;
        public static final int cas_ip_back = 2131362041;
        public static final int cas_ip_background = 2131362042;
        public static final int cas_ip_bg_card_layout = 2131362043;
        public static final int cas_ip_check_integrated = 2131362044;
        public static final int cas_ip_close = 2131362045;
        public static final int cas_ip_container_header = 2131362046;
        public static final int cas_ip_content = 2131362047;
        public static final int cas_ip_displaying_test_ad = 2131362048;
        public static final int cas_ip_logo = 2131362049;
        public static final int cas_ip_main_title = 2131362050;
        public static final int cas_ip_nice_job = 2131362051;
        public static final int cas_ip_root = 2131362052;
        public static final int cas_native_ad_badge = 2131362053;
        public static final int cas_native_ad_choices = 2131362054;
        public static final int cas_native_advertiser = 2131362055;
        public static final int cas_native_body = 2131362056;
        public static final int cas_native_body_divider = 2131362057;
        public static final int cas_native_cta = 2131362058;
        public static final int cas_native_headline = 2131362059;
        public static final int cas_native_icon = 2131362060;
        public static final int cas_native_icon_and_text_layout = 2131362061;
        public static final int cas_native_media_content = 2131362062;
        public static final int cas_native_price = 2131362063;
        public static final int cas_native_rating = 2131362064;
        public static final int cas_native_reviews = 2131362065;
        public static final int cas_native_store = 2131362066;
        public static final int container = 2131362101;
        public static final int coordinator = 2131362108;
        public static final int touch_outside = 2131363266;

        private id() {}
    }

    public static final class layout {
        public static final int cas_consent_layout = 2131558621;
        public static final int cas_design_bottom_sheet_dialog = 2131558622;
        public static final int cas_ip_activity = 2131558623;
        public static final int cas_ip_fragment_main = 2131558624;
        public static final int cas_native_ad_banner_view = 2131558625;
        public static final int cas_native_ad_fullscreen_landscape = 2131558626;
        public static final int cas_native_ad_fullscreen_portrait = 2131558627;
        public static final int cas_native_ad_info_line = 2131558628;
        public static final int cas_native_ad_mrec_view = 2131558629;
        public static final int cas_native_ad_small_view = 2131558630;
        public static final int cas_powered_mark = 2131558631;

        private layout() {}
    }

    public static final class raw {
        public static final int cas_keep = 2131820545;

        private raw() {}
    }

    public static final class string {
        public static final int cas_ad_close_btn = 2131886197;
        public static final int cas_ad_open_btn = 2131886198;
        public static final int cas_consent_accept = 2131886199;
        public static final int cas_consent_agree_title = 2131886200;
        public static final int cas_consent_decline = 2131886201;
        public static final int cas_consent_decline_description = 2131886202;
        public static final int cas_consent_do_not_sell = 2131886203;
        public static final int cas_consent_headline = 2131886204;

        private string() {}
    }

    public static final class style {
        public static final int CASOptOutEdgeToEdgeActivityTheme = 2131951899;
        public static final int VelvoVikDivider = 2131951903;
        public static final int com_velvovik_Borderless = 2131952766;
        public static final int com_velvovik_ButtonBar = 2131952767;
        public static final int com_velvovik_Dialog = 2131952768;
        public static final int com_velvovik_DialogWindowTitle = 2131952769;
        public static final int com_velvovik_DialogWindowTitleBackground = 2131952770;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView = 2131952771;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView_Title = 2131952772;

        private style() {}
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a CASBannerView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CASBannerView_bannerSize com.velvovik.sdk.android:bannerSize}</code></td><td> </td></tr>
         * </table>
         * @see #CASBannerView_bannerSize
         */
        public static final int[] CASBannerView = { 2130968666 };

        /**
         * <p>This symbol is the offset where the {@link com.velvovik.sdk.android.R.attr#bannerSize}
         * attribute's value can be found in the {@link #CASBannerView} array.
         * @attr name com.velvovik.sdk.android:bannerSize
         */
        public static final int CASBannerView_bannerSize = 0;

        /**
         * Attributes that can be used with a CASMediaView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CASMediaView_maxHeight com.velvovik.sdk.android:maxHeight}</code></td><td> </td></tr>
         * <tr><td><code>{@link #CASMediaView_maxWidth com.velvovik.sdk.android:maxWidth}</code></td><td> </td></tr>
         * </table>
         * @see #CASMediaView_maxHeight
         * @see #CASMediaView_maxWidth
         */
        public static final int[] CASMediaView = { 2130969316, 2130969320 };

        /**
         * <p>This symbol is the offset where the {@link com.velvovik.sdk.android.R.attr#maxHeight}
         * attribute's value can be found in the {@link #CASMediaView} array.
         * @attr name com.velvovik.sdk.android:maxHeight
         */
        public static final int CASMediaView_maxHeight = 0;

        /**
         * <p>This symbol is the offset where the {@link com.velvovik.sdk.android.R.attr#maxWidth}
         * attribute's value can be found in the {@link #CASMediaView} array.
         * @attr name com.velvovik.sdk.android:maxWidth
         */
        public static final int CASMediaView_maxWidth = 1;

        private styleable() {}
    }
}
