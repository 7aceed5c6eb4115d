/*
 * Stand-in for the AdMob banner view, which no package registry here serves. It is a plain,
 * empty View that the activity layout can hold; loadAd does nothing, so no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
