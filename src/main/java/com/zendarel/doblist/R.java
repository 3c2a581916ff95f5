package com.zendarel.doblist;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020083;
    }
    public static final class id {
        public static final int loading=0x7f0d0105;
    }
    public static final class layout {
        public static final int loading=0x7f030038;
    }
    public static final class string {
        public static final int app_name=0x7f06000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0002;
        public static final int AppTheme=0x7f0b0003;
    }
}
