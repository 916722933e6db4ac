package com.jalsania.picker;

public final class R {
    private R() {}

    public static final class xml {
        public static final int share_dirs = 0x7f110001;
        private xml() {}
    }
}
