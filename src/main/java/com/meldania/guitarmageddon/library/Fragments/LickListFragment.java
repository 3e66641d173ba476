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

/**
 * Lists the exercises of the type named by R.string.json_key_lotw. Unlike ExerciseListFragment, it
 * ignores the saved technique and level.
 */
public class LickListFragment extends ListFragment
{
    private ArrayAdapter<Exercise> adapter;
    private OnExerciseSelectedListener mCallBack;

    public static LickListFragment newInstance()
    {
        LickListFragment fragment = new LickListFragment();
        return fragment;
    }

    public LickListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container no view is built, so the title and the adapter are left unset.
        if(container == null) return null;

        /* Set the title and create the exercise adapter
         * Set the adapter/notifier on change, and set it as the list adapter */
        getActivity().setTitle(getString(R.string.title_lotw));
        adapter = new ExerciseArrayAdapter(getActivity(), getExercise());
        adapter.setNotifyOnChange(true);
        setListAdapter(adapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The handler is opened on the application context for this call only and closed once the
     * licks are fetched.
     */
    private List<Exercise> getExercise()
    {
        ExerciseDatabaseHandler mDatabaseHandler = new ExerciseDatabaseHandler(getActivity().getApplicationContext());

        /* Get the licks for the adapter */
        List<Exercise> licks = mDatabaseHandler.getExercisesByType(getString(R.string.json_key_lotw));

        mDatabaseHandler.close();
        return licks;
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
        // Throws ClassCastException if the activity does not implement this class's
        // OnExerciseSelectedListener, which is a separate type from the other fragments'
        // interfaces.
        mCallBack = (OnExerciseSelectedListener) activity;
    }

    public interface OnExerciseSelectedListener
    {
        void onExerciseSelected(Exercise exercise);
    }

}
