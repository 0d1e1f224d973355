package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor    = 0x7f030064;
        public static final int cardCornerRadius       = 0x7f030065;
        public static final int cardElevation          = 0x7f030066;
        public static final int cardMaxElevation       = 0x7f030067;
        public static final int cardPreventCornerOverlap      = 0x7f030068;
        public static final int cardUseCompatPadding   = 0x7f030069;
        public static final int cardViewStyle          = 0x7f03006a;
        public static final int contentPadding         = 0x7f0300a9;
        public static final int contentPaddingBottom   = 0x7f0300aa;
        public static final int contentPaddingLeft     = 0x7f0300ab;
        public static final int contentPaddingRight    = 0x7f0300ac;
        public static final int contentPaddingTop      = 0x7f0300ad;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background    = 0x7f05002e;
        public static final int cardview_light_background   = 0x7f05002f;
        public static final int cardview_shadow_end_color   = 0x7f050030;
        public static final int cardview_shadow_start_color = 0x7f050031;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f060050;
        public static final int cardview_default_elevation   = 0x7f060051;
        public static final int cardview_default_radius      = 0x7f060052;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView        = 0x7f0f000d;
        public static final int CardView             = 0x7f0f00c7;
        public static final int CardView_Dark        = 0x7f0f00c8;
        public static final int CardView_Light       = 0x7f0f00c9;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight;
        public static final int CardView_android_minWidth;
        public static final int CardView_cardBackgroundColor;
        public static final int CardView_cardCornerRadius;
        public static final int CardView_cardElevation;
        public static final int CardView_cardMaxElevation;
        public static final int CardView_cardPreventCornerOverlap;
        public static final int CardView_cardUseCompatPadding;
        public static final int CardView_contentPadding;
        public static final int CardView_contentPaddingBottom;
        public static final int CardView_contentPaddingLeft;
        public static final int CardView_contentPaddingRight;
        public static final int CardView_contentPaddingTop;

        private styleable() {
        }

        static {
            CardView = new int[] {
                    android.R.attr.minWidth,
                    android.R.attr.minHeight,
                    0x7f030064,
                    0x7f030065,
                    0x7f030066,
                    0x7f030067,
                    0x7f030068,
                    0x7f030069,
                    0x7f0300a9,
                    0x7f0300aa,
                    0x7f0300ab,
                    0x7f0300ac,
                    0x7f0300ad
            };
            CardView_android_minWidth        = 0;
            CardView_android_minHeight       = 1;
            CardView_cardBackgroundColor     = 2;
            CardView_cardCornerRadius        = 3;
            CardView_cardElevation           = 4;
            CardView_cardMaxElevation        = 5;
            CardView_cardPreventCornerOverlap       = 6;
            CardView_cardUseCompatPadding    = 7;
            CardView_contentPadding          = 8;
            CardView_contentPaddingBottom    = 9;
            CardView_contentPaddingLeft      = 10;
            CardView_contentPaddingRight     = 11;
            CardView_contentPaddingTop       = 12;
        }
    }
}
