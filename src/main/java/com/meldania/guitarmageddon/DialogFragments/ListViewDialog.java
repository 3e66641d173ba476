/*
 * Builds a modal number picker that lists every integer from rangeMin to rangeMax inclusive in an
 * AlertDialog with a Cancel button. Tapping an entry reports that number to the listener and
 * closes the dialog. List positions and numbers are linked by one offset equal to rangeMin, so
 * number n sits at position n - rangeMin and position p stands for rangeMin + p.
 */
package com.meldania.guitarmageddon.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldania.guitarmageddonfree.R;

import java.util.ArrayList;

public class ListViewDialog extends AlertDialog{
  
	private final OnNumberSelectedListener mCallback;
	private final ListView list;
	private final static String NUMBER = "number";
	private final static String CANCEL = "Cancel";
	
	public ListViewDialog(Context context, OnNumberSelectedListener callBack, String title, int rangeMin, int rangeMax){
		// savedPosition is a number from the range, not a list index, because it is later turned
		// into an index by subtracting rangeMin.
		this(context, callBack, title, rangeMin, rangeMax, 0);
	}
	
	@SuppressLint("InlinedApi")
	public ListViewDialog(Context context,OnNumberSelectedListener callBack, String title, int rangeMin, int rangeMax, int savedPosition){
		super(context,THEME_HOLO_LIGHT);
		// Kept final so the click listener can capture it; position 0 always stands for rangeMin.
		final int offset = rangeMin;
		mCallback = callBack;
		setTitle(title);
		// With no listener, the standard AlertDialog button behaviour only dismisses the dialog.
		setButton(BUTTON_NEGATIVE, CANCEL, (OnClickListener)null);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.listview_dialog, null);
		list = (ListView) view.findViewById(R.id.listViewDialog);
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB){
			this.setInverseBackgroundForced(true);
		}
		this.setView(view);
		ArrayList<String> stringRange = new ArrayList<String>();
		// The range is inclusive, so 1..4 gives the four entries "1" to "4"; if rangeMax is below
		// rangeMin the list is empty.
		for(int i=rangeMin; i<=rangeMax; i++)
			stringRange.add(Integer.toString(i));
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, stringRange);
		list.setAdapter(adapter);
		// Converts the saved number to an index; for example, rangeMin 40 and savedPosition 120
		// select index 80.
		list.setSelection(savedPosition-offset);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mCallback!=null){
					// Maps the tapped row back to its number; for example, position 2 with offset
					// 40 reports 42.
					mCallback.onNumberSelected(offset+position);
				}
				ListViewDialog.this.dismiss();
			}
			
		});
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// Stores the list's selected index, not the number, under the key "number".
		bundle.putInt(NUMBER, list.getSelectedItemPosition());
		return bundle;
    }

    public interface OnNumberSelectedListener {
        public void onNumberSelected(int number);
    }
}
