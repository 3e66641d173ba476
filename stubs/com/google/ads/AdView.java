/*
 * Stand-in for the ad SDK's AdView, which is not rebuilt here: a plain View that
 * main_menu_activity inflates as the ad banner. loadAd shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
