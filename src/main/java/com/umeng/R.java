package com.umeng;

public final class R {

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231667;
        public static final int umeng_socialize_btn_bg = 2131231668;
        public static final int umeng_socialize_copy = 2131231669;
        public static final int umeng_socialize_copyurl = 2131231670;
        public static final int umeng_socialize_delete = 2131231671;
        public static final int umeng_socialize_edit_bg = 2131231672;
        public static final int umeng_socialize_menu_default = 2131231674;
        public static final int umeng_socialize_more = 2131231675;
        public static final int umeng_socialize_share_music = 2131231678;
        public static final int umeng_socialize_share_video = 2131231679;
        public static final int umeng_socialize_share_web = 2131231680;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131297807;
        public static final int root = 2131297993;
        public static final int socialize_image_view = 2131298140;
        public static final int socialize_text_view = 2131298141;
        public static final int umeng_back = 2131299001;
        public static final int umeng_del = 2131299002;
        public static final int umeng_image_edge = 2131299003;
        public static final int umeng_share_btn = 2131299004;
        public static final int umeng_share_icon = 2131299005;
        public static final int umeng_socialize_follow = 2131299006;
        public static final int umeng_socialize_follow_check = 2131299007;
        public static final int umeng_socialize_share_bottom_area = 2131299008;
        public static final int umeng_socialize_share_edittext = 2131299009;
        public static final int umeng_socialize_share_titlebar = 2131299010;
        public static final int umeng_socialize_share_word_num = 2131299011;
        public static final int umeng_socialize_titlebar = 2131299012;
        public static final int umeng_title = 2131299013;
        public static final int umeng_web_title = 2131299014;
        public static final int webView = 2131299122;

        private id() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493685;
        public static final int umeng_socialize_oauth_dialog = 2131493714;
        public static final int umeng_socialize_share = 2131493715;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886118;
        public static final int umeng_socialize_sharetodouban = 2131886773;
        public static final int umeng_socialize_sharetolinkin = 2131886774;
        public static final int umeng_socialize_sharetorenren = 2131886775;
        public static final int umeng_socialize_sharetosina = 2131886776;
        public static final int umeng_socialize_sharetotencent = 2131886777;
        public static final int umeng_socialize_sharetotwitter = 2131886778;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131952229;
        public static final int umeng_socialize_popup_dialog = 2131952504;

        private style() {
        }
    }

    private R() {
    }
}
