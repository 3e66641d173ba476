/*
 * Shows a tempo picker that lists each tempo from MIN_TEMPO to MAX_TEMPO, scrolls to the current
 * tempo, and passes the tapped tempo to the hosting ExerciseActivity. newInstance stores the
 * current tempo in the fragment arguments, and onAttach captures the host activity as the
 * callback. onCreateDialog then builds the list and maps each row position back to a tempo by
 * adding MIN_TEMPO.
 */
package com.meldania.guitarmageddon.DialogFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldania.guitarmageddon.Activities.ExerciseActivity;
import com.meldania.guitarmageddonfree.R;

import java.util.ArrayList;

public class TempoDialogFragment extends DialogFragment {
	private static final String KEY_TEMPO="Current Tempo";
	private static final int MIN_TEMPO=40;
	private static final int MAX_TEMPO=300;
	/**
	 * Set in onAttach, which runs before onCreateDialog, so it is available when a row is tapped.
	 */
	ExerciseActivity mCallBack;
	
	public static TempoDialogFragment newInstance(int currentTempo) {
		TempoDialogFragment frag = new TempoDialogFragment();
		Bundle args = new Bundle();
		// Fragment arguments are kept when the system re-creates the fragment, so the tempo
		// survives that re-creation.
		args.putInt(KEY_TEMPO, currentTempo);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int prevTempo = getArguments().getInt(KEY_TEMPO);
		ArrayList<String> tempoOptions = new ArrayList<String>();
		// Inclusive bounds give 261 entries, from "40" at position 0 to "300" at position 260.
		for (int i = MIN_TEMPO; i <= MAX_TEMPO; i++) {
			tempoOptions.add(Integer.toString(i));
		}
		ArrayAdapter<String> adaptor = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, tempoOptions);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.listview_dialog, null);
		ListView list = (ListView) dialogLayout
				.findViewById(R.id.listViewDialog);
		
		list.setAdapter(adaptor);
		// Turns the tempo into a row index; for example, prevTempo 120 selects position 80.
		list.setSelection(prevTempo-MIN_TEMPO);
		//Apply different background for pre-honeycomb devices
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialogLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.White));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_frag_tempo_title_1))
				.setView(dialogLayout);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reverses the index mapping; for example, position 80 reports a tempo of 120.
				mCallBack.PositiveSelection(position+MIN_TEMPO);
			}
		});
		return builder.create();
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the host activity is not an ExerciseActivity.
        mCallBack = (ExerciseActivity) activity;
    }
}
