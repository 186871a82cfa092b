package vn.norvavan.sdk.adx.mediatedviews.Facebook;

public final class R {
    public static final class color {
        public static final int color_text_share = 2131623984;
        public static final int color_title_browser = 2131623985;
        public static final int color_title_web = 2131623986;
    }

    public static final class drawable {
        public static final int ad_by_ants = 2130837587;
        public static final int ants_favicon = 2130837588;
        public static final int backgroud_browser_button = 2130837589;
        public static final int background_browser_forward = 2130837590;
        public static final int background_browser_refresh = 2130837591;
        public static final int background_circle_button = 2130837592;
        public static final int background_open_browser = 2130837594;
        public static final int ic_browser_adx_closer = 2130837712;
        public static final int ic_browser_adx_copy = 2130837713;
        public static final int ic_browser_adx_forward = 2130837714;
        public static final int ic_browser_adx_forward_off = 2130837715;
        public static final int ic_browser_adx_menu = 2130837716;
        public static final int ic_browser_adx_open = 2130837717;
        public static final int ic_browser_adx_open_off = 2130837718;
        public static final int ic_browser_adx_refresh = 2130837719;
        public static final int ic_browser_adx_share = 2130837720;
        public static final int ic_browser_refresh_off = 2130837722;
        public static final int popup_background = 2130838005;
        public static final int progress = 2130838006;
    }

    public static final class id {
        public static final int bar = 2131820684;
        public static final int browser_back = 2131820687;
        public static final int browser_forward = 2131820688;
        public static final int browser_refresh = 2131820689;
        public static final int img_back_browser = 2131820858;
        public static final int img_closer = 2131820678;
        public static final int img_copy = 2131820864;
        public static final int img_forward_browser = 2131820859;
        public static final int img_menu_browser = 2131820682;
        public static final int img_open_chrome = 2131820867;
        public static final int img_refresh = 2131820861;
        public static final int img_share_browser = 2131820681;
        public static final int ll = 2131820677;
        public static final int menu_copy = 2131820863;
        public static final int menu_next_tag = 2131820857;
        public static final int menu_open_chrome = 2131820866;
        public static final int menu_refresh = 2131820860;
        public static final int mn_copy_link = 2131820988;
        public static final int mn_open_link = 2131820989;
        public static final int open_browser = 2131820686;
        public static final int progress_bar = 2131820683;
        public static final int txt_copy_link = 2131820865;
        public static final int txt_open_chrome = 2131820868;
        public static final int txt_refresh = 2131820862;
        public static final int txt_title_browser = 2131820679;
        public static final int txt_web_browser = 2131820680;
        public static final int view_line = 2131820737;
        public static final int web_view = 2131820685;
    }

    public static final class layout {
        public static final int activity_in_adx_browser = 2130968602;
        public static final int activity_in_app_browser = 2130968603;
        public static final int layout_menu_browser = 2130968693;
    }

    public static final class menu {
        public static final int adx_browser = 2131886080;
    }

    public static final class string {
        public static final int ads_sponser = 2131296401;
        public static final int app_name = 2131296419;
        public static final int back = 2131296426;
        public static final int copy_link = 2131296453;
        public static final int copy_link_successful = 2131296454;
        public static final int forward = 2131296487;
        public static final int loading = 2131296544;
        public static final int open_browser = 2131296608;
        public static final int open_link = 2131296609;
        public static final int refresh = 2131296629;
        public static final int refresh_link = 2131296630;
    }

    public static final class style {
        public static final int ThemeDialogCustom = 2131427645;
    }
}
