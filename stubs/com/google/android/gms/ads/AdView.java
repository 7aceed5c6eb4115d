/*
 * Stand-in for the AdMob banner view, which no package registry here serves. Like the real banner it is
 * a view group as high as the ad it holds; loadAd does nothing, so it stays empty and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
