package com.meldania.guitarmageddon.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.meldania.guitarmageddon.DialogFragments.TempoDialogFragment;
import com.meldania.guitarmageddon.library.Activities.Preferences;
import com.meldania.guitarmageddon.library.Fragments.ExerciseFragment;
import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddonfree.R;

/**
 * Shows one exercise in an ExerciseFragment and owns the tempo dialog that the fragment asks for.
 */
public class ExerciseActivity extends FragmentActivity implements ExerciseFragment.TempoDialogListener,
		ExerciseFragment.onExerciseChangeListener {
	
	private ExerciseFragment fragment;
	private DialogFragment dialogFragment;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle args) {
		
		super.onCreate(args);
        
        setContentView(R.layout.fragment_container);
        
        // Keeps the screen awake for as long as an exercise is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The fragment is added on the first creation; a recreated activity keeps the one that was
        // restored. The field points to that instance, which receives tempo changes.
        fragment = (ExerciseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.dialog_frag_tempo));
        if (fragment == null) {
            fragment = ExerciseFragment.newInstance();
        	
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container_view, fragment);
            transaction.commit();
        }
	
	}
	
	/**
	 * The dialog is kept in a field so the Positive and Negative callbacks can dismiss it. A
	 * recreated activity finds the restored dialog in onCreate.
	 */
	public void showTempoDialog(int defaultTempo){
		
		dialogFragment = TempoDialogFragment.newInstance(defaultTempo);
		dialogFragment.show(getSupportFragmentManager(), getString(R.string.dialog_frag_tempo));
		
	}
	
	public void PositiveSelection(int newTempo){
		
		// The new tempo reaches the fragment before the dialog closes.
		fragment.refreshTempo(newTempo);
		dialogFragment.dismiss();
		
	}
	
	public void NegativeSelection(){
		
		dialogFragment.dismiss();
		
	}
	
	/**
	 * Restarts this activity showing the given exercise, sliding in the
	 * direction of the change.
	 */
	public void onExerciseChange(Exercise exercise, boolean nextExercise){
		
		// Reuses the starting intent so the launcher extra carries over and only the file name and
		// name change. The extras bundle comes from ContainerExerciseListActivity.
		Intent intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		
		bundle.putString(getString(R.string.bundle_exercise_filename), exercise.getFileName());
		bundle.putString(getString(R.string.bundle_exercise_name), exercise.getName());
		
		// The edited bundle is put back on the intent, and the intent is what gets restarted.
		intent.putExtras(bundle);
		
		finish();
		
		// Moving to the next exercise slides left, and moving to the previous one slides right.
		if (nextExercise)
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		else
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		
		startActivity(intent);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		switch (item.getItemId()) {
	    
		case android.R.id.home:
			
	    	// Up acts like Back, returning to the exercise list.
	    	this.onBackPressed();
	    	return true;
	    	
		case R.id.menu_settings:
			
			Intent settings = new Intent();
			settings.setClass(this, Preferences.class);
			startActivity(settings);
			return true;
		
		case R.id.menu_rate:
		
			Intent rate = new Intent();
			rate.setAction(Intent.ACTION_VIEW);
			rate.addCategory(Intent.CATEGORY_BROWSABLE);
			rate.setData(Uri.parse(getString(R.string.link_playstore)));
			startActivity(rate);
			return true;
			
        default:
        	
            return super.onOptionsItemSelected(item);
            
		}
	}

}
