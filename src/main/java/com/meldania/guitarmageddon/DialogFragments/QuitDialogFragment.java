/*
 * Builds a two-button alert dialog from string resources and sends each button press to a callback
 * on the host activity. onAttach must run before any click, because it stores the host, cast to
 * MainActivity, in mCallBack. A host of any other type fails that cast with a ClassCastException.
 */
package com.meldania.guitarmageddon.DialogFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meldania.guitarmageddon.Activities.MainActivity;
import com.meldania.guitarmageddonfree.R;

/**
 * Asks whether to quit and passes the answer to the hosting MainActivity.
 */
public class QuitDialogFragment extends DialogFragment {
	/**
	 * Set only in onAttach and null until then, so both click listeners depend on the fragment
	 * having been attached.
	 */
	MainActivity mCallBack;
	
	public static QuitDialogFragment newInstance() {
		return new QuitDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_frag_quit_title))
				.setMessage(getString(R.string.dialog_frag_quit_message))
				.setPositiveButton(getString(R.string.dialog_frag_quit_positive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mCallBack.PositiveSelection();
					}
				})
				.setNegativeButton(getString(R.string.dialog_frag_quit_negative), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mCallBack.NegativeSelection();
					}
				});
		return builder.create();
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, as TempoDialogFragment's must be an ExerciseActivity.
        mCallBack = (MainActivity) activity;
    }
}
