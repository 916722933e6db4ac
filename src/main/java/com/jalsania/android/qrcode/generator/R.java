package com.jalsania.android.qrcode.generator;

public final class R {
    private R() {}

    public static final class styleable {
        public static final int zxing_camera_preview_zxing_framing_rect_height = 0;
        public static final int zxing_camera_preview_zxing_framing_rect_width = 1;
        public static final int zxing_camera_preview_zxing_preview_scaling_strategy = 2;
        public static final int zxing_camera_preview_zxing_use_texture_view = 3;
        public static final int zxing_finder_zxing_possible_result_points = 0;
        public static final int zxing_finder_zxing_result_view = 1;
        public static final int zxing_finder_zxing_viewfinder_laser = 2;
        public static final int zxing_finder_zxing_viewfinder_mask = 3;
        public static final int zxing_view_zxing_scanner_layout = 0;
        public static final int[] zxing_camera_preview = { attr.zxing_framing_rect_height,
            attr.zxing_framing_rect_width, attr.zxing_preview_scaling_strategy, attr.zxing_use_texture_view };
        public static final int[] zxing_finder = { attr.zxing_possible_result_points, attr.zxing_result_view,
            attr.zxing_viewfinder_laser, attr.zxing_viewfinder_mask };
        public static final int[] zxing_view = { attr.zxing_scanner_layout };
        private styleable() {}
    }

    public static final class style {
        public static final int zxing_CaptureTheme = 0x7f0f0184;
        private style() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0e002f;
        public static final int zxing_app_name = 0x7f0e013d;
        public static final int zxing_button_ok = 0x7f0e013e;
        public static final int zxing_msg_camera_framework_bug = 0x7f0e013f;
        public static final int zxing_msg_default_status = 0x7f0e0140;
        private string() {}
    }

    public static final class raw {
        public static final int zxing_beep = 0x7f0d0000;
        private raw() {}
    }

    public static final class layout {
        public static final int zxing_barcode_scanner = 0x7f0a003d;
        public static final int zxing_capture = 0x7f0a003e;
        private layout() {}
    }

    public static final class id {
        public static final int centerCrop = 0x7f080037;
        public static final int fitCenter = 0x7f08005b;
        public static final int fitXY = 0x7f08005c;
        public static final int zxing_back_button = 0x7f0800bc;
        public static final int zxing_barcode_scanner = 0x7f0800bd;
        public static final int zxing_barcode_surface = 0x7f0800be;
        public static final int zxing_camera_closed = 0x7f0800bf;
        public static final int zxing_camera_error = 0x7f0800c0;
        public static final int zxing_decode = 0x7f0800c1;
        public static final int zxing_decode_failed = 0x7f0800c2;
        public static final int zxing_decode_succeeded = 0x7f0800c3;
        public static final int zxing_possible_result_points = 0x7f0800c4;
        public static final int zxing_preview_failed = 0x7f0800c5;
        public static final int zxing_prewiew_size_ready = 0x7f0800c6;
        public static final int zxing_status_view = 0x7f0800c7;
        public static final int zxing_viewfinder_view = 0x7f0800c8;
        private id() {}
    }

    public static final class color {
        public static final int zxing_custom_possible_result_points = 0x7f0500a2;
        public static final int zxing_custom_result_view = 0x7f0500a3;
        public static final int zxing_custom_viewfinder_laser = 0x7f0500a4;
        public static final int zxing_custom_viewfinder_mask = 0x7f0500a5;
        public static final int zxing_possible_result_points = 0x7f0500a6;
        public static final int zxing_result_view = 0x7f0500a7;
        public static final int zxing_status_text = 0x7f0500a8;
        public static final int zxing_transparent = 0x7f0500a9;
        public static final int zxing_viewfinder_laser = 0x7f0500aa;
        public static final int zxing_viewfinder_mask = 0x7f0500ab;
        private color() {}
    }

    public static final class attr {
        public static final int zxing_framing_rect_height = 0x7f030137;
        public static final int zxing_framing_rect_width = 0x7f030138;
        public static final int zxing_possible_result_points = 0x7f030139;
        public static final int zxing_preview_scaling_strategy = 0x7f03013a;
        public static final int zxing_result_view = 0x7f03013b;
        public static final int zxing_scanner_layout = 0x7f03013c;
        public static final int zxing_use_texture_view = 0x7f03013d;
        public static final int zxing_viewfinder_laser = 0x7f03013e;
        public static final int zxing_viewfinder_mask = 0x7f03013f;
        private attr() {}
    }
}
