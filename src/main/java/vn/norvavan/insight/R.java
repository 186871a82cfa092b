package vn.norvavan.insight;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130772259;
        public static final int imageAspectRatio = 2130772258;
        public static final int imageAspectRatioAdjust = 2130772257;
    }
    public static final class id {
        public static final int adjust_height = 2131820615;
        public static final int adjust_width = 2131820616;
        public static final int none = 2131820577;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131558407;
    }
    public static final class raw {
        public static final int gtm_analytics = 2131230720;
    }
    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131296317;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 2130772257, 2130772258, 2130772259 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
