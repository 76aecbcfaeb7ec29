package amap.overlay;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int amap_bus=0x7f02004b;
        public static final int amap_car=0x7f02004c;
        public static final int amap_end=0x7f02004d;
        public static final int amap_man=0x7f02004e;
        public static final int amap_start=0x7f02004f;
        public static final int amap_through=0x7f020050;
    }
}
