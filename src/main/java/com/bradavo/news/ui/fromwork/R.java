package com.bradavo.news.ui.fromwork;

public final class R {

    public static final class drawable {
        public static final int back_left = 2130837508;
        public static final int back_left_pre = 2130837509;
        public static final int black_shape = 2130837521;
        public static final int fromwork_back_button = 2130837535;
        public static final int ic_launcher = 2130837543;
        public static final int insert_buutonlayout_bg = 2130837548;
        public static final int next_button = 2130837564;
        public static final int next_normal = 2130837565;
        public static final int next_press = 2130837566;
        public static final int persional_bg = 2130837568;
        public static final int persional_bgs = 2130837569;
        public static final int persional_body_bg = 2130837570;
        public static final int persional_item_title = 2130837571;
        public static final int prev_button = 2130837586;
        public static final int prev_normal = 2130837587;
        public static final int prev_press = 2130837588;
        public static final int progress_bg = 2130837590;
        public static final int progress_horizontal = 2130837591;
        public static final int progress_pre = 2130837592;
        public static final int public_setting_item_spit = 2130837595;
        public static final int refresh_button = 2130837597;
        public static final int refresh_normal = 2130837598;
        public static final int refresh_press = 2130837599;
        public static final int setting_bg_v1 = 2130837609;
        public static final int setting_title_bg_v1 = 2130837610;
        public static final int setting_topbar_bg = 2130837611;
        public static final int webview_button_bg = 2130837633;
    }

    public static final class id {
        public static final int action_settings = 2131296433;
        public static final int back = 2131296280;
        public static final int desc = 2131296278;
        public static final int install_button_group = 2131296274;
        public static final int install_top_group = 2131296271;
        public static final int installation_info = 2131296273;
        public static final int installation_title = 2131296272;
        public static final int item_title = 2131296420;
        public static final int next = 2131296432;
        public static final int prev = 2131296431;
        public static final int progress = 2131296276;
        public static final int progress_info = 2131296277;
        public static final int refresh = 2131296289;
        public static final int root = 2131296265;
        public static final int setting_group = 2131296321;
        public static final int setting_item_group = 2131296421;
        public static final int submit = 2131296275;
        public static final int title = 2131296281;
        public static final int top_title = 2131296279;
        public static final int webview = 2131296430;
    }

    public static final class layout {
        public static final int activity_installation = 2130903041;
        public static final int activity_main = 2130903043;
        public static final int activity_setting = 2130903053;
        public static final int layout_setting_adapter = 2130903079;
        public static final int layout_setting_list_adapter = 2130903080;
        public static final int persional_item = 2130903083;
        public static final int webview_activity = 2130903086;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }

    public static final class string {
        public static final int action_settings = 2131165185;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165186;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_setting_title_height = 2131099650;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230721;
        public static final int progressBarHorizontal = 2131230720;
    }
}
