package com.meldania.guitarmageddon.library.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldania.guitarmageddon.library.R;

import java.util.ArrayList;

public class ListViewDialog extends AlertDialog
{

	private static final String CANCEL = "Cancel";
	private static final String NUMBER = "number";

	private final OnNumberSelectedListener mCallback;
	private final ListView list;

	public interface OnNumberSelectedListener
	{
		public void onNumberSelected( int number );
	}

	public ListViewDialog( Context context, OnNumberSelectedListener callBack,
			String title, int rangeMin, int rangeMax )
	{
		// With this constructor, savedPosition is 0.
		this( context, callBack, title, rangeMin, rangeMax, 0 );
	}

	@SuppressLint("InlinedApi")
	public ListViewDialog( Context context, OnNumberSelectedListener callBack,
			String title, final int rangeMin, int rangeMax, int savedPosition )
	{
		super( context, THEME_HOLO_LIGHT );
		mCallback = callBack;

		// Set title;
		setTitle( title );

		// Set button to cancel
		setButton( BUTTON2, CANCEL, (DialogInterface.OnClickListener) null );

		// Inflate the layout from the xml
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate( R.layout.listview_dialog, null );

		// Get the list view from the inflated view
		list = (ListView) view.findViewById( R.id.listViewDialog );

		// If the API is below honeycomb, force inverse of background
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
		{
			setInverseBackgroundForced( true );
		}

		// Set the view that was inflated to the dialog
		setView( view );

		// Create array list of number strings from the min and max
		ArrayList<String> numList = new ArrayList<String>();
		// The range is inclusive at both ends: 1 to 20 gives 20 items. If rangeMin exceeds
		// rangeMax, the list is empty.
		for( int i = rangeMin ; i <= rangeMax ; i++ )
		{
			numList.add( Integer.toString( i ) );
		}

		// Create an array adapter to put the content into the list view
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				inflater.getContext(),
				android.R.layout.simple_list_item_1,
				numList );

		list.setAdapter( adapter );
		// Converts a value to a list index. A value of 5 with rangeMin 1 gives index 4.
		list.setSelection( savedPosition - rangeMin );
		list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				if( mCallback != null )
				{
					// Converts the index back to a value. Index 4 with rangeMin 1 reports 5.
					mCallback.onNumberSelected( rangeMin + position );
				}
				ListViewDialog.this.dismiss();
			}
		});
	}

	@Override
	public Bundle onSaveInstanceState()
	{
		// Save the currently selected position
		Bundle state = super.onSaveInstanceState();
		// Stores the list index, not the value, under "number".
		state.putInt( NUMBER, list.getSelectedItemPosition() );
		return state;
	}
}
