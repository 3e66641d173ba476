package com.meldania.guitarmageddon.library.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.Java.FavouritesArrayAdapter;
import com.meldania.guitarmageddon.library.R;

import java.util.List;

/**
 * Lists the favourite exercises and keeps a favourite count in the shared preferences. The host
 * activity must implement this class's OnExerciseSelectedListener, which is a different type from
 * the ones in ExerciseListFragment and LickListFragment.
 */
public class FavouritesFragment extends ListFragment
{
    private ArrayAdapter<Exercise> adapter;
    private OnExerciseSelectedListener mCallBack;
    private int favouriteCount;

    public static FavouritesFragment newInstance()
    {
        FavouritesFragment fragment = new FavouritesFragment();
        return fragment;
    }

    public FavouritesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container no view is built, so the title, the adapter and the count are left
        // unset.
        if(container == null) return null;

        /* Set the title and instantiate the exercise adapter
         * Set the adapter/notifier on change, and set it as the list adapter */
        getActivity().setTitle(getString(R.string.title_favourites));
        adapter = new FavouritesArrayAdapter(getActivity(), getExercises());
        adapter.setNotifyOnChange(true);
        setListAdapter(adapter);

        // The count is loaded after the adapter is set and is 0 when nothing has been saved under
        // the key.
        getPreferences();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The handler is opened on the application context for this call only and closed once the
     * favourites are fetched.
     */
    private List<Exercise> getExercises()
    {
        ExerciseDatabaseHandler mDatabaseHandler = new ExerciseDatabaseHandler(getActivity().getApplicationContext());

        /* Get the favourite exercises for the adapter */
        List<Exercise> exercises = mDatabaseHandler.getFavouriteExercises();

        mDatabaseHandler.close();
        return exercises;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Writes back favouriteCount as loaded in onCreateView, before the selection is passed on.
        // Nothing in this class changes the count in between.
        savePreferences();

        /* Send the selected exercise to the activity to open the content fragment */
        Exercise exercise = adapter.getItem(position);
        mCallBack.onExerciseSelected(exercise);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement this
        // OnExerciseSelectedListener.
        mCallBack = (OnExerciseSelectedListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();

        /* Set the divider to null and the selector on top */
        listView.setDivider(null);
        listView.setDrawSelectorOnTop(true);
    }

    /**
     * Get the preferences
     */
    private void getPreferences()
    {
        SharedPreferences sharedPref =
                getActivity().getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);

        /* Get the amount of favourited exercises */
        favouriteCount =
                sharedPref.getInt(getString(R.string.prefs_favourite_key), 0);
    }

    /**
     * Save the preferences
     */
    private void savePreferences()
    {
        SharedPreferences sharedPref =
                getActivity().getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        /* Save amount of favourite exercises to the shared preferences */
        editor.putInt(getString(R.string.prefs_favourite_key), favouriteCount);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Interface for communication with the activity.
     */
    public interface OnExerciseSelectedListener
    {
        void onExerciseSelected(Exercise exercise);
    }

}
