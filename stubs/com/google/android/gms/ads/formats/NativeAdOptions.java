// Stand-in for Google Mobile Ads (not served on Maven Central): native ad options, which no ad here uses.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static final class Builder {
        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
