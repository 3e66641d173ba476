/*
 * Hosts one exercise list, chosen by the launcher value in shared preferences, and opens
 * ExerciseActivity when an exercise is picked. onCreate reads the launcher that MainActivity saves
 * before starting this activity and uses it to pick the technique, favourites or lick list
 * fragment. onExerciseSelected passes the chosen exercise's file name and name, plus the same
 * launcher, as extras to ExerciseActivity.
 */
package com.meldania.guitarmageddon.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.meldania.guitarmageddon.library.Fragments.ExerciseListFragment;
import com.meldania.guitarmageddon.library.Fragments.FavouritesFragment;
import com.meldania.guitarmageddon.library.Fragments.LickListFragment;
import com.meldania.guitarmageddon.library.Fragments.TechniqueListFragment;
import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddonfree.R;

public class ContainerExerciseListActivity extends FragmentActivity implements ExerciseListFragment.OnExerciseSelectedListener, 
							FavouritesFragment.OnExerciseSelectedListener, LickListFragment.OnExerciseSelectedListener {

	/**
	 * Launcher value read in onCreate and kept so onExerciseSelected can forward it in the extras.
	 */
	private String launcher;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_container);
        
        // getActionBar exists only from Honeycomb on, which is why the method carries the NewApi
        // suppression. Older devices get no up arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        // The empty default matches none of the launcher strings, so a missing preference falls
        // through to the technique list.
        launcher = sharedPref.getString(getString(R.string.prefs_launcher), "");
        
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second list in the container.
        if (savedInstanceState == null) {
        	
        	Fragment fragment;
        	
        	// Matching ignores case. The exercises launcher and the fallback branch both give the
        	// technique list.
        	if (launcher.equalsIgnoreCase(getString(R.string.launcher_exercises))){
        		
            	fragment = TechniqueListFragment.newInstance();
            	
        	}
        	
        	else if (launcher.equalsIgnoreCase(getString(R.string.launcher_favourites))){
        		
            	fragment = FavouritesFragment.newInstance();
            	
        	}
        	
        	else if (launcher.equalsIgnoreCase(getString(R.string.launcher_lotw))){
        		
            	fragment = LickListFragment.newInstance();
            	
        	}
        	
        	else{
        		
            	fragment = TechniqueListFragment.newInstance();
        		
        	}
        	
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container_view, fragment);
            transaction.commit();
            
        }
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    
	        case android.R.id.home:
	        	
	            this.onBackPressed();
	            return true;
	            
	        default:
	        	
	            return super.onOptionsItemSelected(item);
	            
	    }
	}
	
	/**
	 * Listener callback shared by the three fragment interfaces this class implements. The extra
	 * keys are string resources, so the receiving side can look them up with the same resources.
	 */
	public void onExerciseSelected(Exercise exercise) {
		
		Bundle args = new Bundle();
		
		args.putString(getString(R.string.bundle_exercise_filename), exercise.getFileName());
		args.putString(getString(R.string.bundle_exercise_name), exercise.getName());
		args.putString(getString(R.string.launcher), launcher);
		
		Intent intent = new Intent(this, ExerciseActivity.class);
		intent.putExtras(args);
		startActivity(intent);
		
	}
	
}
