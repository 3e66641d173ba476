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
import com.meldania.guitarmageddon.library.Java.ExerciseArrayAdapter;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.R;

import java.util.List;

/**
 * Lists the exercises for the technique and level saved by TechniqueListFragment and
 * LevelListFragment. The host activity must implement this class's own OnExerciseSelectedListener.
 */
public class ExerciseListFragment extends ListFragment
{
    private ArrayAdapter<Exercise> adapter;
    private OnExerciseSelectedListener mCallBack;

    public static ExerciseListFragment newInstance()
    {
        ExerciseListFragment fragment = new ExerciseListFragment();
        return fragment;
    }

    public ExerciseListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container no view is built, so the title and the adapter are left unset.
        if(container == null) return null;

        /* Set the title and create the exercise adapter
         * Set the adapter/notifier on change, and set it as the list adapter */
        getActivity().setTitle(getString(R.string.title_exercises));
        // The list is fetched once, when the view is created, so exercises saved later appear only
        // after the view is rebuilt.
        adapter = new ExerciseArrayAdapter(getActivity(), getExercise());
        adapter.setNotifyOnChange(true);
        setListAdapter(adapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * A selection that has not been saved yet is read as an empty string. The handler is opened on
     * the application context for this call only and closed before the list is returned.
     */
    private List<Exercise> getExercise()
    {
        /* Get the preferences and retrieve the selected technique and level */
        SharedPreferences data =
                getActivity().getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        String technique = data.getString(getString(R.string.prefs_technique_selection), "");
        String level = data.getString(getString(R.string.prefs_level_selection), "");

        ExerciseDatabaseHandler mDatabaseHandler = new ExerciseDatabaseHandler(getActivity().getApplicationContext());

        /* Get the exercises by level and technique for the adapter */
        List<Exercise> exercises = mDatabaseHandler.getExercisesByTechniqueAndLevel(technique, level);

        mDatabaseHandler.close();
        return exercises;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();

        /* Set the selector to be drawn on top, and the divider to null */
        listView.setDrawSelectorOnTop(true);
        listView.setDivider(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        /* Send the selected exercise to the activity to open the content fragment */
        mCallBack.onExerciseSelected(adapter.getItem(position));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnExerciseSelectedListener.
        // The stored callback is used on every list click.
        mCallBack = (OnExerciseSelectedListener) activity;
    }

    public interface OnExerciseSelectedListener
    {
        void onExerciseSelected(Exercise exercise);
    }

}
