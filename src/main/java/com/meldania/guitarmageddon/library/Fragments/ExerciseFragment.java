/*
 * Shows one exercise: its record is loaded from the database by the filename in the intent extras,
 * and its image, title, favourite star and tempo are drawn, while two MediaPlayers play side by
 * side. One plays the exercise midi and the other a click track, with only one of them audible at
 * a time. The inner HandleMidi task rewrites the tempo of both midi files, rebuilds the players
 * and seeks them back to the saved fraction of playback. Tempo steps are staged in tempTempo until
 * the tick icon commits them, and a background thread then saves the tempo to the database. The
 * back and forward icons find the neighbour in exerciseList and pass it to the host activity.
 * onCreateView must set exercise before onActivityCreated builds the list, onResume loads the
 * players and onPause releases them.
 */
package com.meldania.guitarmageddon.library.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldania.guitarmageddon.library.Java.BitmapWorkerTask;
import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.Java.TempoHandler;
import com.meldania.guitarmageddon.library.Java.TouchImageView;
import com.meldania.guitarmageddon.library.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class ExerciseFragment extends Fragment implements View.OnClickListener {

	private TouchImageView img;
	private TextView tempoDisplay;
	private TextView textViewTitle;
	private MediaPlayer midiTrack;
	private MediaPlayer clickTrack;
	private static ProgressBar progressBar;
	private TextView textViewTempoConfirmation;
	private ImageView imageViewStar;
	
	private ImageView iconPlay;
	private ImageView iconReplay;
	private ImageView iconBackward;
	private ImageView iconForward;
	private ImageView iconFullscreen;
	private ImageView iconClick;
	private ImageView iconCrotchet;
	private ImageView iconTempoUp;
	private ImageView iconTempoDown;
	private ImageView iconTick;
	private ImageView iconCross;
	private ImageView iconSeek;
	private SeekBar seekBar;

	private List<Exercise> exerciseList;

	onExerciseChangeListener eCallBack;
	TempoDialogListener tCallBack;
	
	private String launcher;
	
	private Exercise exercise;

	// Used to get current playback position and update seekBar
	private final Handler handler = new Handler();
	/**
	 * Holds the most recently posted seekBar update, so removeCallbacks(seeker) cancels only that
	 * pending post.
	 */
	private Runnable seeker;

	// Click animation for the icons
	private AlphaAnimation touchAnimation;

	// Tempo increment/decrement value, loaded from shared preferences
	private int tempoIncrement;
	/**
	 * Staged tempo shown while the tick and cross icons are up; it becomes the exercise tempo only
	 * when the tick is pressed.
	 */
	private int tempTempo;
	/**
	 * Playback position as a fraction of the track length, for example 3000 ms of 12000 ms gives
	 * 0.25, so the position survives a tempo change that alters the duration.
	 */
	private float midiProgress;

	// View visibility values, also used to toggle the seekBar
	private static final int VISIBLE = View.VISIBLE;
	private static final int INVISIBLE = View.INVISIBLE;

	// Default tempo increment value, overridden by user change
	private static final int DEFAULT_TEMPO_INCREMENT_VALUE = 5;

	// Booleans that determine fullscreen mode and if seekBar is running
	private boolean fullscreen;
	/**
	 * Only the first onResume asks HandleMidi to rewrite the midi files to the stored tempo.
	 */
	private boolean firstRun = true;
	/**
	 * When true the exercise player is muted and the click track is audible; when false the
	 * reverse.
	 */
	private boolean clickOn = false;
	/**
	 * Checked by the seekBar runnable; setting it ends the chain of 250 ms updates at its next
	 * run.
	 */
	private boolean stopSeekBar = false;

	// Tempo increase/decrease limits
	private static final int MAX_TEMPO = 300;
	private static final int MIN_TEMPO = 40;

	public static ExerciseFragment newInstance() {
		ExerciseFragment fragment = new ExerciseFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement both callbacks, as ExerciseActivity does.
		eCallBack = (onExerciseChangeListener) activity;
		// Either cast throws ClassCastException when the host activity lacks that interface.
		tCallBack = (TempoDialogListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Placeholder until getPreferences reads the user's increment in onCreateView and
		// onResume.
		tempoIncrement = DEFAULT_TEMPO_INCREMENT_VALUE;
		midiProgress = 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate Exercise fragment
		View view = inflater.inflate(R.layout.display_exercise_fragment,
				container, false);
		
		// Get exercise details from the intent extras
		String filename = "";
		Bundle bundle = getActivity().getIntent()
				.getExtras();
		if (bundle != null) {
			filename = bundle
					.getString(getString(R.string.bundle_exercise_filename));
			launcher = bundle.getString(getString(R.string.launcher));
			
		}
		
		ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(
				getActivity().getApplicationContext());
		exercise = db.getExercise(filename);
		db.close();
		
		// Shared preferences
		getPreferences();

		// Set to variable from preferences
		toggleFullscreen(fullscreen);

		// Progress bar, title, image, tempo display and favourite star
		progressBar = (ProgressBar) view
				.findViewById(R.id.progressBarExerciseLoader);

		textViewTitle = (TextView) view.findViewById(R.id.textViewExerciseTitle);
		textViewTitle.setText(exercise.getName());
		getActivity().setTitle(exercise.getName());

		img = (TouchImageView) view.findViewById(R.id.img);
		// The drawable shares its name with the exercise filename, the same name used for the midi
		// file; getIdentifier gives 0 when no drawable of that name exists.
		int exerciseFileID = getResources().getIdentifier(
				exercise.getFileName(), "drawable",
				getActivity().getPackageName());
		loadBitmap(getResources(), exerciseFileID, img);
		img.setMaxZoom(4f);

		imageViewStar = (ImageView) view
				.findViewById(R.id.imageViewExerciseFavouriteStar);
		if (exercise.isFavourite()) {
			imageViewStar.setImageResource(R.drawable.star_filled_gold);
		} else {
			imageViewStar.setImageResource(R.drawable.star_not_filled);
		}

		tempoDisplay = (TextView) view.findViewById(R.id.textViewTempoDisplay);
		textViewTempoConfirmation = (TextView) view
				.findViewById(R.id.textViewTempoConfirmation);

		tempoDisplay.setOnClickListener(this);
		textViewTempoConfirmation.setOnClickListener(this);

		// The tempo text has the form "= 120bpm"; the same format is rebuilt wherever the tempo
		// changes.
		tempoDisplay.setText("= " + exercise.getTempo() + "bpm");
		tempTempo = exercise.getTempo();

		// Load and set icons
		iconPlay = (ImageView) view.findViewById(R.id.imageViewPlay);
		iconReplay = (ImageView) view.findViewById(R.id.imageViewReplay);
		iconBackward = (ImageView) view.findViewById(R.id.imageViewBackwards);
		iconForward = (ImageView) view.findViewById(R.id.imageViewForwards);
		iconFullscreen = (ImageView) view.findViewById(R.id.imageViewFullscreen);
		iconClick = (ImageView) view.findViewById(R.id.imageViewClick);
		iconCrotchet = (ImageView) view.findViewById(R.id.imageViewCrotchet);
		iconTempoUp = (ImageView) view.findViewById(R.id.imageViewTempoUp);
		iconTempoDown = (ImageView) view.findViewById(R.id.imageViewTempoDown);
		iconTick = (ImageView) view.findViewById(R.id.imageViewTempoYes);
		iconCross = (ImageView) view.findViewById(R.id.imageViewTempoNo);
		iconSeek = (ImageView) view.findViewById(R.id.imageViewSeek);

		iconPlay.setOnClickListener(this);
		iconReplay.setOnClickListener(this);
		iconBackward.setOnClickListener(this);
		iconForward.setOnClickListener(this);
		iconFullscreen.setOnClickListener(this);
		iconClick.setOnClickListener(this);
		iconCrotchet.setOnClickListener(this);
		iconTempoUp.setOnClickListener(this);
		iconTempoDown.setOnClickListener(this);
		iconTick.setOnClickListener(this);
		iconCross.setOnClickListener(this);
		iconSeek.setOnClickListener(this);

		// Initialise mediaplayers
		midiTrack = new MediaPlayer();
		clickTrack = new MediaPlayer();

		// Display seekBar
		seekBar = (SeekBar) view.findViewById(R.id.seekBarExercise);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seekBar's max is the track duration in milliseconds, so its progress is a
				// position in ms. Both players are moved to it and started, so releasing the thumb
				// always resumes playback.
				if (midiTrack.isPlaying()) {
					midiTrack.pause();
				}
				midiTrack.seekTo(seekBar.getProgress());
				midiTrack.start();
				iconPlay.setImageResource(R.drawable.icon_pause);

				if (clickTrack.isPlaying()) {
					clickTrack.pause();
				}
				clickTrack.seekTo(seekBar.getProgress());
				clickTrack.start();
			}
		});
		// Kept hidden and disabled until the seek icon is pressed.
		seekBar.setEnabled(false);
		seekBar.setVisibility(INVISIBLE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(
				getActivity().getApplicationContext());
		// Chooses the list used for back and forward: the favourites when opened from favourites,
		// the same technique and level for plain exercises, and otherwise every exercise of the
		// same type.
		if (launcher.equalsIgnoreCase(getString(R.string.launcher_favourites))) {
			exerciseList = db.getFavouriteExercises();
		} else if (exercise.getExerciseType().equalsIgnoreCase(getString(R.string.json_key_exercise))) {
			exerciseList = db.getExercisesByTechniqueAndLevel(exercise.getTechnique(), exercise.getLevel());
		} else {
			exerciseList = db.getExercisesByType(exercise.getExerciseType());
		}
		
		db.close();
		setupAnimation();
	}

	/**
	 * Applies a tempo chosen from outside the fragment. It records the playback fraction (0 when
	 * the duration is 0, which avoids dividing by zero), then rewrites and reloads the midi files
	 * and saves the tempo.
	 */
	public void refreshTempo(int tempo) {

		exercise.setTempo(tempo);
		tempoDisplay.setText("= " + tempo + "bpm");

		if (midiTrack.getDuration() == 0) {
			midiProgress = 0;
		} else {
			midiProgress = (float) midiTrack.getCurrentPosition()
					/ (float) midiTrack.getDuration();
		}

		HandleMidi mHandleMidi = new HandleMidi();
		mHandleMidi.changeTempo = true;
		mHandleMidi.execute();
		
		writeNewTempo();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag ends any pending seekBar runnable before the players are released beneath it.
		stopSeekBar = true;
		handler.removeCallbacks(seeker);
		stopMidiPlayback();
		// Both players are released here, so HandleMidi in onResume must build new ones before any
		// playback.
		midiTrack.reset();
		midiTrack.release();
		clickTrack.reset();
		clickTrack.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are read again because the tempo increment or fullscreen setting may have
		// changed while paused.
		getPreferences();
		stopSeekBar = false;
		HandleMidi mHandleMidi = new HandleMidi();
		if (firstRun) {
			mHandleMidi.changeTempo = true;
			firstRun = false;
		}
		// Later resumes only reload the midi files, which already hold the tempo written by the
		// last rewrite.
		mHandleMidi.execute();
	}

	// Loads the exercise and click track midi files into the media players,
	// rewriting their tempo first if requested
	private class HandleMidi extends AsyncTask<String, Integer, String> {

		/**
		 * Set by the caller before execute(); when true both midi files are rewritten to
		 * exercise.getTempo() before loading.
		 */
		public boolean changeTempo = false;

		@Override
		protected String doInBackground(String... args) {
			try {
				// Both midi files live in a "midi" folder beside the app's files directory, named
				// after the exercise and "click_track".
				String exercisePath = getActivity().getFilesDir().getParent()
						+ "/midi/" + exercise.getFileName() + ".mid";
				FileInputStream midiFile = new FileInputStream(exercisePath);

				String clickTrackPath = getActivity().getFilesDir().getParent()
						+ "/midi/click_track.mid";
				FileInputStream click = new FileInputStream(clickTrackPath);

				if (changeTempo) {
					// Edit the midi file to the correct tempo
					TempoHandler.newTempo(exercisePath, exercise.getTempo());
					TempoHandler.newTempo(clickTrackPath, exercise.getTempo());
				}

				// Release mediaplayer set datasource and prepare
				if (midiTrack != null) {
					midiTrack.release();
				}
				midiTrack = new MediaPlayer();
				midiTrack.setDataSource(midiFile.getFD());
				midiTrack.prepare();
				// In click mode the new exercise player is muted again, as the click icon does.
				if (clickOn) {
					midiTrack.setVolume(0, 0);
				}
				if (clickTrack != null) {
					clickTrack.release();
				}
				clickTrack = new MediaPlayer();
				clickTrack.setDataSource(click.getFD());
				clickTrack.prepare();
				// Exactly one player stays audible, matching the clickOn mode.
				if (clickOn == false) {
					clickTrack.setVolume(0, 0);
				}

				midiFile.close();
				click.close();
				setSeekBar();
			} catch (FileNotFoundException e) {
				// On any of these failures the task just logs and returns null; onPostExecute
				// still runs and re-enables the icons.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			setIconsEnabled(false);
			// Resets the staged tempo to the committed one, so a tempo left unconfirmed does not
			// carry over.
			tempTempo = exercise.getTempo();
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			progressBar.setVisibility(View.INVISIBLE);
			setIconsEnabled(true);
			if (midiTrack != null && clickTrack != null) {
				// Both players seek to midiProgress times the exercise duration. For example 0.25
				// of a new 10000 ms track gives 2500 ms; the click track uses the same figure so
				// the two line up.
				midiTrack.seekTo((int) (midiProgress * midiTrack.getDuration()));
				clickTrack.seekTo((int) (midiProgress * midiTrack.getDuration()));
				// The listeners are attached again because the players are newly built on each
				// run.
				midiCompletionListener();
				setSeekBar();
			}
		}
	}

	// Callback for activity to open tempo dialogue
	public interface TempoDialogListener {
		void showTempoDialog(int currentTempo);
	}

	// Onclick activity
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.imageViewPlay) {
			iconPlay.startAnimation(touchAnimation);
			if (!midiTrack.isPlaying()) {
				startMidiPlayback();
			} else if (midiTrack.isPlaying()) {
				pauseMidiPlayback();
			}

		} else if (id == R.id.imageViewReplay) {
			iconReplay.startAnimation(touchAnimation);
			midiTrack.seekTo(0);
			clickTrack.seekTo(0);
			startMidiPlayback();

		} else if (id == R.id.imageViewTempoUp) {
			iconTempoUp.startAnimation(touchAnimation);
			// Steps are allowed only while the result stays within the limit: with an increment of
			// 5, 295 steps to 300, but 296 does not move.
			if (tempTempo <= MAX_TEMPO - tempoIncrement) {
				tempTempo += tempoIncrement;
				incrementTempo();
			}

		} else if (id == R.id.textViewTempoDisplay) {
			tempoDisplay.startAnimation(touchAnimation);
			iconCrotchet.startAnimation(touchAnimation);
			// Playback is paused before the host opens the tempo dialog, which receives the
			// committed tempo rather than a staged one.
			pauseMidiPlayback();
			tCallBack.showTempoDialog(exercise.getTempo());

		} else if (id == R.id.imageViewCrotchet) {
			tempoDisplay.startAnimation(touchAnimation);
			iconCrotchet.startAnimation(touchAnimation);
			pauseMidiPlayback();
			tCallBack.showTempoDialog(exercise.getTempo());

		} else if (id == R.id.imageViewTempoDown) {
			iconTempoDown.startAnimation(touchAnimation);
			// With an increment of 5, 45 steps down to 40, but 44 does not move.
			if (tempTempo >= MIN_TEMPO + tempoIncrement) {
				tempTempo -= tempoIncrement;
				incrementTempo();
			}

		} else if (id == R.id.imageViewTempoYes) {
			// Commits the staged tempo, reloads both midi files at that tempo, saves it and
			// restores the title and star.
			exercise.setTempo(tempTempo);
			HandleMidi mHandleMidi = new HandleMidi();
			mHandleMidi.changeTempo = true;
			mHandleMidi.execute();
			writeNewTempo();
			resetTempoChange();

		} else if (id == R.id.imageViewTempoNo) {
			// Discards the staged tempo and shows the committed one again; playback is not
			// resumed, only the seekBar updates.
			tempTempo = exercise.getTempo();
			tempoDisplay.setText("= " + exercise.getTempo() + "bpm");
			setIconsEnabled(true);
			setSeekBar();
			resetTempoChange();

		} else if (id == R.id.imageViewFullscreen) {
			iconFullscreen.startAnimation(touchAnimation);
			// The new mode is saved before it is applied, so later screens read the same setting.
			fullscreen = !fullscreen;
			savePreferences();
			toggleFullscreen(fullscreen);

		} else if (id == R.id.imageViewClick) {
			iconClick.startAnimation(touchAnimation);
			if (!clickOn) {
				// Click mode mutes the exercise and plays the click; the icon then shows the
				// action that would switch it off.
				midiTrack.setVolume(0, 0);
				clickTrack.setVolume(1, 1);
				iconClick.setImageResource(R.drawable.icon_click_off);
				clickOn = true;
			} else {
				midiTrack.setVolume(1, 1);
				clickTrack.setVolume(0, 0);
				iconClick.setImageResource(R.drawable.icon_click_on);
				clickOn = false;
			}

		} else if (id == R.id.imageViewSeek) {
			iconSeek.startAnimation(touchAnimation);
			if (seekBar.getVisibility() == INVISIBLE) {
				// Starts the 250 ms update chain only when the bar is shown, and cancels it when
				// hidden.
				seekBarProgress();
				seekBar.setVisibility(VISIBLE);
				seekBar.setEnabled(true);
			} else {
				seekBar.setVisibility(INVISIBLE);
				seekBar.setEnabled(false);
				handler.removeCallbacks(seeker);
			}

		} else if (id == R.id.imageViewBackwards) {
			iconBackward.startAnimation(touchAnimation);

			// Starts as the current exercise, so if the exercise is first in the list or absent
			// from it, the filename comparison below sees no move and shows a toast.
			Exercise previous = exercise;
			for (int i = 0; i < exerciseList.size(); i++) {
				if (exercise.getFileName().equalsIgnoreCase(
						exerciseList.get(i).getFileName())) {
					if (i > 0) {
						previous = exerciseList.get(i - 1);
						break;
					}
				}
			}

			if (!previous.getFileName().equalsIgnoreCase(
					exercise.getFileName())) {
				stopMidiPlayback();
				// The boolean tells the host the direction: false for backward, true for forward.
				eCallBack.onExerciseChange(previous, false);
			} else {
				Toast.makeText(
						getActivity(),
						exercise.getName()
								+ " is the first exercise in the list!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (id == R.id.imageViewForwards) {

			iconForward.startAnimation(touchAnimation);
			// Stays the current exercise when it is last in the list or not found, which leads to
			// the toast below.
			Exercise next = exercise;
			for (int i = 0; i < exerciseList.size(); i++) {
				if (exercise.getFileName().equalsIgnoreCase(
						exerciseList.get(i).getFileName())) {
					if (i < exerciseList.size() - 1) {
						next = exerciseList.get(i + 1);
						break;
					}
				}
			}

			if (!next.getFileName().equalsIgnoreCase(exercise.getFileName())) {
				stopMidiPlayback();
				eCallBack.onExerciseChange(next, true);
			} else {
				Toast.makeText(
						getActivity(),
						exercise.getName()
								+ " is the last exercise in the list!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Loads the exercise image in the background
	private void loadBitmap(Resources resource, int resId,
			TouchImageView imageView) {
		// AsyncTask
		BitmapWorkerTask task = new BitmapWorkerTask(imageView, resource);
		// BitmapWorkerTask decodes the resource off the UI thread and sets it on the image view.
		task.execute(resId);
	}

	// Updates the seekBar based on the elapsed time of the midi file
	private void seekBarProgress() {

		// Each run posts a fresh runnable, so updates repeat every 250 ms until stopSeekBar is set
		// or the latest runnable is removed.
		seeker = new Runnable() {
			public void run() {
				if (stopSeekBar == false) {
					seekBar.setProgress(midiTrack.getCurrentPosition());
					seekBarProgress();
				}
			}
		};

		handler.postDelayed(seeker, 250L);
	}

	// Setup the onclick animation effect
	private void setupAnimation() {
		// Shared by every icon: a 150 ms fade from 20% to full opacity, played once per tap.
		touchAnimation = new AlphaAnimation(0.2f, 1.0f);
		touchAnimation.setDuration(150);
		touchAnimation.setInterpolator(new LinearInterpolator());
		touchAnimation.setRepeatCount(0);
	}

	private void getPreferences() {
		SharedPreferences mPreferences = getActivity()
				.getSharedPreferences(getString(R.string.prefs),
						Context.MODE_PRIVATE);
		tempoIncrement = mPreferences.getInt(
				getString(R.string.prefs_tempo_increment),
				DEFAULT_TEMPO_INCREMENT_VALUE);
		// Fullscreen is the default when the user has never set it.
		fullscreen = mPreferences.getBoolean(
				getString(R.string.prefs_fullscreen), true);
	}

	private void savePreferences() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putBoolean(getString(R.string.prefs_fullscreen), fullscreen);
	    // commit writes the preference synchronously before toggleFullscreen applies it.
	    editor.commit();
	    
	}
	// Start the MidiTrack
	private void startMidiPlayback() {
		// Both players start only if idle, so pressing play while playing does not restart either
		// one.
		if (!midiTrack.isPlaying()) {
			midiTrack.start();
		}
		if (!clickTrack.isPlaying()) {
			clickTrack.start();
		}
		seekBarProgress();
		iconPlay.setImageResource(R.drawable.icon_pause);
	}

	// Pause the midi track and set the track progrssion
	private void pauseMidiPlayback() {
		if (midiTrack.isPlaying()) {
			midiTrack.pause();
		}
		if (clickTrack.isPlaying()) {
			clickTrack.pause();
		}
		// Stores the paused position as a fraction, which HandleMidi uses to seek after a reload.
		midiProgress = (float) midiTrack.getCurrentPosition()
				/ (float) midiTrack.getDuration();
		iconPlay.setImageResource(R.drawable.icon_play);

	}

	// Stop midi playback and reset progress
	private void stopMidiPlayback() {
		pauseMidiPlayback();
		// A stopped MediaPlayer must be prepared again before it can start; this is used before
		// the exercise changes and in onPause just before release.
		midiTrack.stop();
		clickTrack.stop();
		seekBar.setProgress(0);
	}

	// Resets track back to beginning when exercise ends
	private void midiCompletionListener() {

		// Whichever player finishes first restarts both from zero, so the exercise loops with the
		// click in step.
		midiTrack
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						midiTrack.seekTo(0);
						midiTrack.start();
						clickTrack.seekTo(0);
						clickTrack.start();
					}
				});

		clickTrack
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						midiTrack.seekTo(0);
						midiTrack.start();
						clickTrack.seekTo(0);
						clickTrack.start();
					}
				});
	}

	// Increase/decrement tempo
	private void incrementTempo() {
		// Playback pauses and seekBar updates halt while the staged tempo waits for the tick or
		// cross.
		pauseMidiPlayback();
		stopSeekBar = true;
		midiProgress = (float) midiTrack.getCurrentPosition()
				/ (float) midiTrack.getDuration();
		tempoDisplay.setText("= " + tempTempo + "bpm");
		confirmTempoChange();
	}

	private void confirmTempoChange() {
		setIconsEnabled(false);
		// Title and star give way to the confirmation text and the tick and cross icons;
		// resetTempoChange reverses exactly these changes.
		textViewTitle.setVisibility(INVISIBLE);
		imageViewStar.setVisibility(INVISIBLE);
		textViewTempoConfirmation.setVisibility(VISIBLE);
		iconTick.setVisibility(VISIBLE);
		iconCross.setVisibility(VISIBLE);
	}

	private void resetTempoChange() {
		setIconsEnabled(true);
		textViewTitle.setVisibility(VISIBLE);
		imageViewStar.setVisibility(VISIBLE);
		textViewTempoConfirmation.setVisibility(INVISIBLE);
		iconTick.setVisibility(INVISIBLE);
		iconCross.setVisibility(INVISIBLE);
	}

	private void setSeekBar() {
		// The seekBar's range is the track length in ms, matching the positions set in
		// onStopTrackingTouch.
		seekBar.setMax(midiTrack.getDuration());
		stopSeekBar = false;
		seekBarProgress();
	}

	private void setIconsEnabled(boolean b) {
		// Tempo up and down, tick, cross and seek are not covered here and stay clickable while
		// the others are disabled.
		iconPlay.setClickable(b);
		iconReplay.setClickable(b);
		iconBackward.setClickable(b);
		iconForward.setClickable(b);
		iconFullscreen.setClickable(b);
		iconClick.setClickable(b);
		iconCrotchet.setClickable(b);
		tempoDisplay.setClickable(b);
	}

	@SuppressLint("NewApi")
	private void toggleFullscreen(boolean fullscreen) {
		// From Honeycomb on, fullscreen hides the action bar; older versions set or clear the
		// window's FLAG_FULLSCREEN bit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			if (!fullscreen) {
				getActivity().getActionBar().show();
			} else {
				getActivity().getActionBar().hide();
			}
		} else {
			WindowManager.LayoutParams attrs = getActivity().getWindow()
					.getAttributes();
			if (fullscreen) {
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			getActivity().getWindow().setAttributes(attrs);
		}
	}
	
	// Interface for callback on Exercise change, passed to activity
	public interface onExerciseChangeListener {
		/**
		 * direction is true when moving to the next exercise and false when moving to the previous
		 * one.
		 */
		public void onExerciseChange(Exercise newExercise, boolean direction);
	}

	private void writeNewTempo() {
		// The database write runs off the UI thread and reads exercise's filename and tempo when
		// the thread runs.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Save the new tempo to the database
				ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(getActivity().getApplicationContext());
				db.updateExerciseTempo(exercise.getFileName(), exercise.getTempo());
				db.close();
			}
		});
		thread.start();
	}
}
