/*
 * Builds a short alpha animation for tap feedback; callers configure it by calling
 * setTouchAnimation after construction.
 */
package com.meldania.guitarmageddon.library.Java;

import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

public class TouchAnimation extends AlphaAnimation  {
    
    public TouchAnimation(float fromAlpha, float toAlpha) {
        super(fromAlpha, toAlpha);
    }
    
    public void setTouchAnimation() {
        this.setDuration(150);
        this.setInterpolator(new LinearInterpolator());
        this.setRepeatCount(0);
    }
}
