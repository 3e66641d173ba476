/*
 * Runs the main menu: an ad banner, a list of six cards, three social icons and a quit prompt on
 * back. Picking one of the first three cards stores a launcher value in shared preferences and
 * starts ContainerExerciseListActivity, which reads that value to choose its list. The last three
 * cards and the icons open web links instead. Each onResume compares the package version code with
 * the one stored in preferences; when it is newer, UpdateDatabase syncs the exercise database with
 * the bundled JSON and stores the new version at the end. onCreate also copies the MIDI directory
 * on a separate thread.
 */
package com.meldania.guitarmageddon.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.meldania.guitarmageddon.DialogFragments.QuitDialogFragment;
import com.meldania.guitarmageddon.library.Activities.Preferences;
import com.meldania.guitarmageddon.library.Java.Card;
import com.meldania.guitarmageddon.library.Java.CardArrayAdapter;
import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.Java.FileHandler;
import com.meldania.guitarmageddon.library.Java.JSONParser;
import com.meldania.guitarmageddonfree.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Version code last recorded in preferences, 0 until a sync has stored one. It is reread both
	 * in checkAppVersion and in the background task.
	 */
	private int appVersion = 0;
	/**
	 * Mirrors the launcher value last written by saveLauncherPrefs.
	 */
	private String launcher = "";
	
    private ImageView imageViewFacebook;
    private ImageView imageViewTwitter;
    private ImageView imageViewYouTube;
    
    private AdView mAdView;
    
    /**
     * One animation shared by all three social icons, built once in setupAnimation.
     */
    private AlphaAnimation touchAnimation;
    
    /**
     * Activity reference handed to JSONParser from the background task.
     */
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_menu_activity);

    	mAdView = (AdView) findViewById(R.id.adBanner);
    	AdRequest adRequest = new AdRequest();
     	mAdView.loadAd(adRequest);

        setTitle(getString(R.string.title_main));
        
        setupAnimation();

        context = this;
        
        // import shared prefs
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        // Read here too, though checkAppVersion rereads it before use on every resume.
        appVersion = sharedPref.getInt(getString(R.string.prefs_app_version), 0);
        launcher = sharedPref.getString(getString(R.string.prefs_launcher), "");
        
        // image view buttons (social)
        imageViewFacebook = (ImageView) findViewById(R.id.imageViewFacebookIcon);
        imageViewTwitter = (ImageView) findViewById(R.id.imageViewTwitterIcon);
        imageViewYouTube = (ImageView) findViewById(R.id.imageViewYouTubeIcon);
        imageViewFacebook.setOnClickListener(this);
        imageViewTwitter.setOnClickListener(this);
        imageViewYouTube.setOnClickListener(this);
        
        // card data array
        List<Card> options = new ArrayList<Card>();
        // List order matters because the click listener switches on the position. Index 0 is
        // exercises, 1 favourites, 2 lotw, 3 gopro, 4 resources and 5 bookoffer, matching the
        // string resources used. Reordering the cards needs the same change in the switch.
        options.add(new Card(getString(R.string.menu_item_exercises_title),
        		getString(R.string.menu_item_exercises_description),
        		R.drawable.icon_exercises,
        		R.color.holo_green_light));
        options.add(new Card(getString(R.string.menu_item_favourites_title),
        		getString(R.string.menu_item_favourites_description),
        		R.drawable.icon_favourites,
        		R.color.Yellow));
        options.add(new Card(getString(R.string.menu_item_lotw_title),
        		getString(R.string.menu_item_lotw_description),
        		R.drawable.icon_lotw,
        		R.color.holo_blue_light));
        options.add(new Card(getString(R.string.menu_item_gopro_title),
        		getString(R.string.menu_item_gopro_description),
        		R.drawable.icon_gopro,
        		R.color.holo_red_light));
        options.add(new Card(getString(R.string.menu_item_resources_title),
        		getString(R.string.menu_item_resources_description),
        		R.drawable.icon_resources,
        		R.color.holo_orange_light));
        options.add(new Card(getString(R.string.menu_item_bookoffer_title),
        		getString(R.string.menu_item_bookoffer_description),
        		R.drawable.icon_bookoffer,
        		R.color.holo_purple));
        
        // link data array with array adapter
        ListView listView = (ListView)findViewById(R.id.listViewMainMenu);
        CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(this, options);
        listView.setAdapter(cardArrayAdapter);
        // With no divider and the selector drawn on top, the cards sit flush and the press
        // highlight shows over them.
        listView.setDivider(null);
        listView.setDrawSelectorOnTop(true);
        
        // check adapter item clicks
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Positions 0 to 2 store a launcher and open the same list activity. Positions 3 to 5
			// open a link through a browsable view intent. Any other position does nothing.
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				
				Intent intent = new Intent();
				
				switch(position) {
				
				    case 0:

			        	// Saved before startActivity so the list activity finds this value when
			        	// its onCreate reads the preferences.
			        	saveLauncherPrefs(getString(R.string.launcher_exercises));
				    	
						intent.setClass(MainActivity.this, ContainerExerciseListActivity.class);
				    	startActivity(intent);
				     	break;
				     	
				    case 1:
				    	
				    	saveLauncherPrefs(getString(R.string.launcher_favourites));
				    	
						intent.setClass(MainActivity.this, ContainerExerciseListActivity.class);
				    	startActivity(intent);
				     	break;
					     	
				    case 2:
				    	
				    	saveLauncherPrefs(getString(R.string.launcher_lotw));
				    	
						intent.setClass(MainActivity.this, ContainerExerciseListActivity.class);
				    	startActivity(intent);
					    break;
					    
				    case 3:
				    	
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(getString(R.string.link_playstore_pro)));
						startActivity(intent);
					    break;
					    
				    case 4:
				    	
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(getString(R.string.link_meldania_store)));
						startActivity(intent);
					    break;
					    
				    case 5:
				    	
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(getString(R.string.link_meldania_bookoffer)));
						startActivity(intent);
					    break;
					
				}
				
			}
        });
        
        // start MIDI file writer
		Thread fileWriter = new Thread(new Runnable() {
			@Override
			public void run() {
				FileHandler mFileWriter = new FileHandler();
				mFileWriter.copyFileOrDir(getString(R.string.dir_midi), getApplicationContext());
			}
		});
		fileWriter.start();
	    
    }
    
    private void setupAnimation(){
    	
    	// Brightens a touched icon from half to full opacity over 150 ms, once.
    	touchAnimation = new AlphaAnimation(0.5f, 1.0f);
    	touchAnimation.setDuration(150);
    	touchAnimation.setInterpolator(new LinearInterpolator());
    	touchAnimation.setRepeatCount(0);
    	
    }
    
    @Override
    public void onBackPressed(){
    	
    	// Back does not close the menu directly; it shows the quit dialog, tagged with a string
    	// resource.
    	DialogFragment newFragment = QuitDialogFragment.newInstance();
        newFragment.show(getSupportFragmentManager(), getString(R.string.dialog_frag_quit));
        
    }
    
    /**
     * Confirming side of the quit prompt: finishing closes the menu. The empty NegativeSelection
     * leaves everything as it is.
     */
    public void PositiveSelection(){
    	
    	finish();
    	
    }
    
    public void NegativeSelection(){
    	
    }
    
    /**
     * Syncs the exercise database with the bundled JSON data when the app
     * version is newer than the one stored in shared preferences.
     */
    private class UpdateDatabase extends AsyncTask<String, Integer, String> {
		
		/**
		 * Opened in doInBackground and closed in onPostExecute, so the handler lives across both
		 * threads of the task.
		 */
		private ExerciseDatabaseHandler mDatabaseHandler;
		
		private ProgressDialog mProgressDialog;

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        mProgressDialog = new ProgressDialog(MainActivity.this);
	        mProgressDialog.setMessage(getString(R.string.dialog_progress_message_1));
	        // Neither back nor an outside touch can close the spinner; only onPostExecute
	        // dismisses it.
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setCanceledOnTouchOutside(false);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.show();
	        
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        
	        // Closes the handler opened in doInBackground once the sync is done.
	        mDatabaseHandler.close();
	        
	        // Any exception from dismissing is swallowed, so the task ends quietly.
	        try{
	        	
	        	mProgressDialog.dismiss();
	            mProgressDialog = null;
	            
	        }
	        
	        catch (Exception e){}
	        
	    }
	
	    @Override
	    protected String doInBackground(String... sUrl) {
	    	
	    	// Reused across stored entries in the removal loop below, and reset to false after
	    	// each match.
	    	boolean exists = false;
	    	
			mDatabaseHandler = new ExerciseDatabaseHandler(getApplicationContext());
			mDatabaseHandler.open();
			
	        try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		        int version = pInfo.versionCode;

		        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
		        // The version is checked again here, on the worker thread, before any change is
		        // made.
		        appVersion = sharedPref.getInt(getString(R.string.prefs_app_version), 0);
		        
		        if (version > appVersion){
		        	
		    		JSONParser jParser = new JSONParser(context);
		    		List<Exercise> exerciseList = jParser.getExerciseList(getString(R.string.json_file));
		    		List<Exercise> LOTWList = jParser.getLickOfTheWeekList(getString(R.string.json_file));
		    		List<Exercise> allExercises = new ArrayList<Exercise>();
		    		allExercises.addAll(exerciseList);
		    		// Regular exercises and lotw entries are synced as one list, so the removal
		    		// pass below keeps either kind if it is in the JSON.
		    		allExercises.addAll(LOTWList);
		    		
			        // create and upgrade sit in separate try blocks. A SQLiteException from either
			        // is dropped, and the sync continues with the other and with the steps below.
			        try{
			        	
			        	mDatabaseHandler.create();
			        	
			        	for (Exercise e : allExercises)
			    			mDatabaseHandler.addExercise(e);
			        	
			        }
			        
			        catch (SQLiteException ex){}
			        
			        try{
			        	
			        	mDatabaseHandler.upgrade();
			        	
			        }
			        
			        catch (SQLiteException ex){}
			        
					// The handler is reopened before the update pass, after create and upgrade.
					mDatabaseHandler.open();
		    		
		        	// Entries are matched by file name. One already stored is updated from the
		        	// JSON data, and one not found is added.
		        	for (Exercise e : allExercises){
		        	
			    		Exercise data = mDatabaseHandler.getExercise(e.getFileName());
			    		
			    		if (data != null) {
			    			
			    			mDatabaseHandler.updateExerciseFromJSONData(e);
			    			
			    		}
			    		
			    		else {
			    			
			    			mDatabaseHandler.addExercise(e);
			    		}
			        	
		        	}
		
		    		// remove saved exercises that are no longer in the JSON data
		    		List<Exercise> savedData = mDatabaseHandler.getAllExercises();
		    		
		    		// Deletes each stored entry whose file name matches no JSON entry, ignoring
		    		// case. Example: stored A, B, C against JSON a, C deletes only B. At worst
		    		// this makes stored count times JSON count comparisons.
		    		for (Exercise sData : savedData){
		    			
		    			for (Exercise jData : allExercises){
		    				
		    				if (sData.getFileName().equalsIgnoreCase(jData.getFileName())){
		    					
		    					exists = true;
		    					break;
		    					
		    				}
		    				
		    			}
		    			
		    			if (!exists){
		    				
		    				mDatabaseHandler.deleteExercise(sData);
		    				
		    			}
		    			
		    			else{
		    				
		    				exists = false;
		    				
		    			}
		    			
		    		}
			        
		        	// The version is stored last, after every change, so a later resume sees equal
		        	// versions and skips the sync.
		        	SharedPreferences.Editor editor = sharedPref.edit();
			        editor.putInt(getString(R.string.prefs_app_version), version);
			        editor.commit();
			        
		        }
		        
			} catch (PackageManager.NameNotFoundException e1) {
				// Missing package info is only printed; nothing is synced or stored.
				e1.printStackTrace();
			}

			// The result is unused; onPostExecute only closes the handler and dismisses the
			// dialog.
			return null;
	        
	    }
    }
    
    /**
     * Each icon plays the shared touch animation, then opens its link with a browsable view
     * intent. Ids other than the three icons do nothing.
     */
    public void onClick(View v) {
    
		Intent intent = new Intent();
    	
        switch (v.getId()){
		
		    case R.id.imageViewFacebookIcon:
		    	
		    	imageViewFacebook.startAnimation(touchAnimation);
		    	
		     	intent.setAction(Intent.ACTION_VIEW);
		    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    	intent.setData(Uri.parse(getString(R.string.link_facebook)));
		    	startActivity(intent);
		        break;
		        
		    case R.id.imageViewTwitterIcon:
		    	
		    	imageViewTwitter.startAnimation(touchAnimation);
		    	
		     	intent.setAction(Intent.ACTION_VIEW);
		    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    	intent.setData(Uri.parse(getString(R.string.link_twitter)));
		    	startActivity(intent);
		        break;
		        
		    case R.id.imageViewYouTubeIcon:
		    	
		    	imageViewYouTube.startAnimation(touchAnimation);
		    	
		     	intent.setAction(Intent.ACTION_VIEW);
		    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    	intent.setData(Uri.parse(getString(R.string.link_youtube)));
		    	startActivity(intent);
		        break;
		        
		}
        
	}
	
	/**
	 * Starts UpdateDatabase only when the installed version code is above the stored one. With no
	 * stored value, the default 0 makes any version above 0 trigger a sync.
	 */
	private void checkAppVersion(){
		
		try {
			
			// grab the current app version from the package info
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int version = pInfo.versionCode;

			// get the app version stored in shared preferences
			SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
			appVersion = sharedPref.getInt(getString(R.string.prefs_app_version), 0);
			
			if (version > appVersion){
				
				UpdateDatabase mUpdateDatabase = new UpdateDatabase();
				mUpdateDatabase.execute();
				
			}
			
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
			
		}
		
	}
	
	/**
	 * Sets the field and writes the preference. commit writes synchronously, so the value is
	 * stored before the caller starts the next activity.
	 */
	private void saveLauncherPrefs(String launcher){
		
		this.launcher = launcher;
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.prefs_launcher), this.launcher);
        editor.commit();
        
	}
	
    @Override
    protected void onResume(){
    	
    	super.onResume();
    	
    	// Runs on every return to the foreground, including the first one after onCreate.
    	checkAppVersion();
    	
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
		
	}
	
	/**
	 * Settings opens Preferences and rate opens the store link. Other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {

		case R.id.menu_settings:
			
			Intent settings = new Intent();
			settings.setClass(getApplication(), Preferences.class);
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
