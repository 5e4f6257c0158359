package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {}

    public static final class integer {
        public static final int viewfinder_border_length=0x7f0a000f;
        public static final int viewfinder_border_width=0x7f0a0010;

        private integer() {}
    }
    public static final class attr {
        public static final int shouldScaleToFill=0x7f040187;

        private attr() {}
    }
    public static final class color {
        public static final int viewfinder_border=0x7f0600da;
        public static final int viewfinder_laser=0x7f0600db;
        public static final int viewfinder_mask=0x7f0600dc;

        private color() {}
    }
    public static final class styleable {
        public static final int BarcodeScannerView_shouldScaleToFill=0;
        public static final int[] BarcodeScannerView=new int[]{
                0x7f040187
        };

        private styleable() {}
    }
}
