/*
 * Shows a splash image on a fixed-step timer, then opens MainActivity. animator posts a step every
 * 200 ms on the handler, and each step advances animationCounter and posts the next. The image
 * fades in at step 1, and step 5 starts the main menu. onPause cancels the pending step and marks
 * the splash finished, so returning to it goes straight to MainActivity.
 */
package com.meldania.guitarmageddon.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.meldania.guitarmageddonfree.R;

public class SplashActivity extends FragmentActivity {
	
	private static final int ANIMATION_LENGTH = 200;
	private static final int FADE_LENGTH = 250;
	
	private Handler handler = new Handler();
	private ImageView img;

	private int animationCounter = 0;
	
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	
	private boolean finished = false;
	
	private Runnable animationStep;
	
	@Override
    protected void onCreate(Bundle bundle)
    {
		
		super.onCreate(bundle);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.splash_activity);
		setTitle(getString(R.string.title_splash));
		
		// lock the orientation to the current one
		if (getResources().getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE) {
			
			// Pinning the current orientation keeps a rotation from recreating the activity and
			// restarting the counter.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		} else {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		}
		
		setupAnimation();
	    
	    img = (ImageView) findViewById(R.id.imageViewIntroGIF);
		// The view starts blank; the image is set only at step 1.
		img.setImageDrawable(null);
	    
	    animator();

	}
	
	private void setupAnimation(){
	    
	    fadeIn = new AlphaAnimation(0, 1);
	    fadeIn.setDuration(FADE_LENGTH);
	    fadeIn.setInterpolator(new LinearInterpolator());
	    fadeIn.setRepeatCount(0);
	
	    fadeOut = new AlphaAnimation(1, 0);
	    fadeOut.setDuration(FADE_LENGTH);
	    fadeOut.setInterpolator(new LinearInterpolator());
	    fadeOut.setRepeatCount(0);
	    
	}
	
	/**
	 * Schedules the next animation step; each step reschedules itself.
	 */
	private void animator() {
	    
    	// declare the animation step runnable
	    animationStep = new Runnable() {
	    
			public void run() {
			
			    // Timing from the first post: counter 0 runs at about 200 ms, counter 1 at 400 ms
			    // sets the image, and counter 5 at 1200 ms ends the splash. Other values do
			    // nothing.
			    switch(animationCounter) {
			    
			    case 1:
			    	
			    	img.setImageResource(R.drawable.splash_image);
			    	img.startAnimation(fadeIn);
			    	break;

			    case 5:
					
					finished = true;
					finishSplash();
					break;
					
				}
				
			    animationCounter++;
			    // A new runnable is made and stored on each step, so animationStep always names
			    // the one pending post that onPause removes.
			    animator();
			    
			}
			
		};
			
		handler.postDelayed(animationStep, ANIMATION_LENGTH);
			
	}
	
	private void finishSplash(){
	    
		finish();
		
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	startActivity(intent);
    	
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Marked finished on any pause, even mid-animation, so the next onResume skips the rest
		// and opens the main menu.
		finished = true;
		handler.removeCallbacks(animationStep);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		if (finished) finishSplash();
		
	}
	
}
