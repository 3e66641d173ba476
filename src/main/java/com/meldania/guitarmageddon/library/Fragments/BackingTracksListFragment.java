/*
 * Lists the backing track exercises, loaded from the exercise database by their type key, and
 * hands the exercise the user taps to the host activity. onAttach stores the activity as the
 * selection callback, onCreateView loads the list and installs an adapter, and onListItemClick
 * maps the tapped position back to an Exercise through that adapter.
 */
package com.meldania.guitarmageddon.library.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddon.library.Java.ExerciseArrayAdapter;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.R;

import java.util.List;

public class BackingTracksListFragment extends ListFragment
{
	/**
	 * The host activity, cast in onAttach; used on every item click.
	 */
	private OnExerciseSelectedListener mCallBack;

	private ArrayAdapter<Exercise> adapter;

	public interface OnExerciseSelectedListener
	{
		public void onExerciseSelected( Exercise exercise );
	}

	/**
	 * Creates a new instance of the fragment
	 */
	public static BackingTracksListFragment newInstance()
	{
		BackingTracksListFragment fragment = new BackingTracksListFragment();
		return fragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState )
	{
		// With no container the adapter is never built, so later clicks would have no adapter to
		// read.
		if( container == null )
		{
			// Currently in a layout without a container, so no reason to create
			// our view
			return null;
		}

		// Set the title
		getActivity().setTitle( getString( R.string.title_backing_tracks ) );

		// The exercises are read once here; the list does not reload until the view is created
		// again.
		adapter = new ExerciseArrayAdapter( getActivity(), getExercise() );
		adapter.setNotifyOnChange( true );
		setListAdapter( adapter );

		return super.onCreateView( inflater, container, savedInstanceState );
	}

	/**
	 * Loads the backing track exercises from the database
	 */
	private List<Exercise> getExercise()
	{
		// Get the db and the backing track list
		ExerciseDatabaseHandler mDatabaseHandler = new ExerciseDatabaseHandler(
		        getActivity().getApplicationContext() );

		// Only exercises whose type equals this string resource are returned.
		List<Exercise> list = mDatabaseHandler.getExercisesByType(
				getString( R.string.json_key_backing_track ) );

		// The handler is closed before the list is returned, so the returned list does not depend
		// on it staying open.
		mDatabaseHandler.close();

		return list;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		ListView v = getListView();
		v.setDrawSelectorOnTop( true );
		v.setDivider( null );
	}

	@Override
	public void onListItemClick( ListView l, View v, int position, long id )
	{
		super.onListItemClick( l, v, position, id );
		// Position indexes the adapter built in onCreateView, so the exercise passed on is the one
		// displayed in that row.
		mCallBack.onExerciseSelected( adapter.getItem( position ) );
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		// Throws ClassCastException if the host activity does not implement
		// OnExerciseSelectedListener.
		mCallBack = (OnExerciseSelectedListener) activity;
	}
}
