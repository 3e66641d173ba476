/*
 * Shows the app's settings screen, with a tempo increment picker and a reset action, building it
 * either through PreferencesFragment on Honeycomb and later or directly in the activity on older
 * versions. The two paths share static state: the activity's onCreate loads the prefs handle and
 * current increment, and whichever path inflates the XML assigns the two Preference fields. A
 * click on the tempo entry opens a ListViewDialog offering 1 to 20, whose listener saves the pick,
 * updates the summary and the static value. A click on reset asks for confirmation and then stores
 * 0 under the app-version key.
 */
package com.meldania.guitarmageddon.library.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.meldania.guitarmageddon.library.DialogFragments.ListViewDialog;
import com.meldania.guitarmageddon.library.R;

public class Preferences extends PreferenceActivity
{

	/**
	 * Static so the static nested fragment can assign and read the same objects; the click
	 * handlers identify entries by comparing against these references.
	 */
	static Preference tempoIncrement;
	private static Preference resetData;

	private static final int MIN_TEMPO_INCREMENT = 1;
	private static final int MAX_TEMPO_INCREMENT = 20;
	/**
	 * Current increment in bpm, loaded in onCreate and overwritten on every pick, so the next
	 * dialog opens scrolled to the last chosen value.
	 */
	static int tempoInc;

	/**
	 * Default is 5
	 */
	private static final int DEFAULT_TEMPO_INCREMENT_VALUE = 5;

	/**
	 * Assigned only in the activity's onCreate; the fragment's listener and both reset actions use
	 * it, so they depend on that onCreate having run first.
	 */
	static SharedPreferences restore;

	/**
	 * Listener for the pre-Honeycomb path; it reopens the same private prefs file by name rather
	 * than using the static handle.
	 */
	ListViewDialog.OnNumberSelectedListener tempoIncrementListener = new ListViewDialog.OnNumberSelectedListener()
	{
		@Override
		public void onNumberSelected( int number )
		{
			SharedPreferences settingsSave = getSharedPreferences( getString( R.string.prefs ), Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = settingsSave.edit();
			// commit() writes synchronously, so the value is on disk before the summary changes.
			editor.putInt( getString( R.string.prefs_tempo_increment ), number ).commit();
			// Picking 8 gives the summary "Currently: 8bpm", with no space before the unit.
			tempoIncrement.setSummary( "Currently: " + number + "bpm" );
			tempoInc = number;
		}
	};

        @SuppressLint("NewApi")
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
            super.onCreate( savedInstanceState );

            // Set the title based on the view
            setTitle( getString( R.string.title_preferences ) );

            // Get the tempo increment value
            restore = getSharedPreferences( getString( R.string.prefs ), Context.MODE_PRIVATE );
            // Loaded before the fragment is created, so the fragment's onCreate can show this
            // value in its summary; with nothing saved yet it falls back to 5.
            tempoInc = restore.getInt( getString( R.string.prefs_tempo_increment ), DEFAULT_TEMPO_INCREMENT_VALUE );

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                // The fragment fills the whole content area; the commit is deferred, so its
                // onCreate runs after this method has set restore and tempoInc.
                getFragmentManager().beginTransaction().replace( android.R.id.content, new PreferencesFragment() ).commit();
            } else {
                addPreferencesFromResource( R.xml.main_preferences );
                tempoIncrement = findPreference( getString( R.string.prefs_tempo_increment_key ) );
                tempoIncrement.setSummary( "Currently: " + tempoInc + "bpm" );

                resetData = findPreference( this.getString( R.string.prefs_reset_data_key ) );
                resetData.setSummary( this.getString( R.string.prefs_reset_data_description ) );
            }
	}

        @Override
	public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference )
        {
            // With the default 5 and a range of 1 to 20, the dialog selects list position 5 - 1 =
            // 4, and tapping position 4 reports 1 + 4 = 5.
            if( preference == tempoIncrement ) {
                new ListViewDialog( this, tempoIncrementListener, getString( R.string.title_tempo_increment ),
                                MIN_TEMPO_INCREMENT, MAX_TEMPO_INCREMENT, tempoInc ).show();
            } else if( preference == resetData ) {
                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setTitle( getString( R.string.prefs_reset_data_title ) )
                        .setMessage( getString( R.string.prefs_reset_data_warning ) )
                        .setPositiveButton( getString( R.string.prefs_reset_data_positive_action ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {
                                SharedPreferences.Editor editor = restore.edit();
                                // Only the app-version entry is changed to 0; the tempo increment
                                // and other keys are left as they are.
                                editor.putInt( getString( R.string.prefs_app_version ), 0 );
                                editor.commit();
                            }
                        })
                        .setNegativeButton( getString( R.string.prefs_reset_data_negative_action ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {
                                // Dismiss only
                            }
                        });
                builder.show();
            }

            // The superclass result is returned for every entry, including the two handled here.
            return super.onPreferenceTreeClick( preferenceScreen, preference );
	}

	/**
	 * Preference fragment used on API 11 and above.
	 */
        @SuppressLint("NewApi")
	public static class PreferencesFragment extends PreferenceFragment
        {

            @Override
            public void onCreate( Bundle savedInstanceState ) {
                    super.onCreate( savedInstanceState );
                    addPreferencesFromResource( R.xml.main_preferences );

                    tempoIncrement = findPreference( this.getString( R.string.prefs_tempo_increment_key ) );
                    tempoIncrement.setSummary( "Currently: " + tempoInc + "bpm" );

                    resetData = findPreference( this.getString( R.string.prefs_reset_data_key ) );
                    resetData.setSummary( this.getString( R.string.prefs_reset_data_description ) );
            }

            /**
             * Same behaviour as the activity's listener, but it writes through the shared static
             * handle set by the activity.
             */
            ListViewDialog.OnNumberSelectedListener tempoIncrementListener = new ListViewDialog.OnNumberSelectedListener()
            {
                @Override
                public void onNumberSelected( int number )
                {
                    SharedPreferences.Editor editor = restore.edit();
                    editor.putInt( getString( R.string.prefs_tempo_increment ), number ).commit();
                    tempoIncrement.setSummary( "Currently: " + number + "bpm" );
                    tempoInc = number;
                }
            };

            @Override
            public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference )
            {
                if( preference == tempoIncrement ) {
                    new ListViewDialog( getActivity(), tempoIncrementListener, getString( R.string.title_tempo_increment ),
                                    MIN_TEMPO_INCREMENT, MAX_TEMPO_INCREMENT, tempoInc ).show();
                } else if( preference == resetData ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                    builder.setTitle( getString( R.string.prefs_reset_data_title ) )
                            .setMessage( getString( R.string.prefs_reset_data_warning ) )
                            .setPositiveButton( getString( R.string.prefs_reset_data_positive_action ), new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int id ) {
                                    SharedPreferences.Editor editor = restore.edit();
                                    editor.putInt( getString( R.string.prefs_app_version ), 0 );
                                    editor.commit();
                                }
                            })
                            .setNegativeButton( getString( R.string.prefs_reset_data_negative_action ), new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int id ) {
                                    // Dismiss only
                                }
                            });
                    builder.show();
                }

                return super.onPreferenceTreeClick( preferenceScreen, preference );
            }
	}
}
