package ir.sylalor.naaranj1;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131034146;
        public static final int ic_launcher_background = 2131034208;
        public static final int purple_200 = 2131034304;
        public static final int purple_500 = 2131034305;
        public static final int purple_700 = 2131034306;
        public static final int teal_200 = 2131034320;
        public static final int teal_700 = 2131034321;
        public static final int white = 2131034326;

        private color() {}
    }

    public static final class drawable {
        public static final int bazar_icon = 2131165383;
        public static final int fp = 2131165399;
        public static final int ic_launcher_foreground = 2131165402;
        public static final int naar_white = 2131165427;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_cde_verify = 2131230808;
        public static final int btn_getCode = 2131230809;
        public static final int fingerPrintImg = 2131230886;
        public static final int imageView = 2131230918;
        public static final int imageView2 = 2131230919;
        public static final int phone_num = 2131231021;
        public static final int shhk_tv = 2131231060;
        public static final int textView = 2131231118;
        public static final int textView4 = 2131231119;
        public static final int textView5 = 2131231120;
        public static final int verify_number = 2131231151;
        public static final int wv_naaranj = 2131231162;

        private id() {}
    }

    public static final class layout {
        public static final int activity_finger = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int activity_phone = 2131427358;
        public static final int activity_web = 2131427359;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131689500;

        private string() {}
    }

    public static final class style {
        public static final int Theme_Naaranj1 = 2131755474;

        private style() {}
    }
}
