/*
 * Stand-in for the AdMob ad request, which no package registry here serves. It carries nothing;
 * the stand-in AdView ignores it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
