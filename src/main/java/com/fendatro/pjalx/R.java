package com.fendatro.pjalx;

public final class R {
    private R() {}

    public static final class style {
        public static final int UnityThemeSelector = 0x7f0f012a;
        private style() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0e002f;
        public static final int game_view_content_description = 0x7f0e00b3;
        private string() {}
    }

    public static final class drawable {
        public static final int app_icon = 0x7f070056;
        private drawable() {}
    }
}
