// Stand-in for the ad service's request class: the ad SDK is not rebuilt here. It holds nothing and
// loads nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
