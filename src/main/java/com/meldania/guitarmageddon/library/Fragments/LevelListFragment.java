/*
 * Lists the levels read from the JSON file as cards and, on a tap, stores the chosen level in
 * shared preferences and swaps itself for an ExerciseListFragment. The level is committed before
 * the swap because ExerciseListFragment reads the level and technique back from the same
 * preferences when it builds its view. Pressing Back returns to this list through the back stack.
 */
package com.meldania.guitarmageddon.library.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldania.guitarmageddon.library.Java.CardListViewArrayAdapter;
import com.meldania.guitarmageddon.library.Java.JSONParser;
import com.meldania.guitarmageddon.library.R;

import java.util.List;

public class LevelListFragment extends ListFragment
{
    /**
     * Filled in onCreateView and indexed by click position; the adapter is built from this same
     * list, so positions line up.
     */
    private List<String> levelList;

    public static LevelListFragment newInstance()
    {
        LevelListFragment fragment = new LevelListFragment();
        return fragment;
    }

    public LevelListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container there is nothing to show the list in, so no view is built and
        // levelList stays unset.
        if(container == null) return null;

        getActivity().setTitle(getString(R.string.title_levels));

        /* Instantiate JSONParser and retrieve level list */
        JSONParser json = new JSONParser(getActivity());
        levelList = json.getLevelList(getString(R.string.json_file));

        /* Set the adapter */
        ArrayAdapter<String> adapter = new CardListViewArrayAdapter(getActivity(), levelList);
        setListAdapter(adapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ListView list = getListView();

        /* Turn off dividers, and draw the selector on top */
        list.setDivider(null);
        list.setDrawSelectorOnTop(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        /* Save the selected level to the preferences */
        SharedPreferences sharedPref =
                getActivity().getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit() writes synchronously, so the level is stored before the next fragment queries
        // exercises by it.
        editor.putString(getString(R.string.prefs_level_selection), levelList.get(position)).commit();

        /* Create instance of next fragment */
        ExerciseListFragment fragment = ExerciseListFragment.newInstance();
        // The new fragment replaces this one in the container this fragment occupies, which
        // getId() names.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(getTag());

        /* Replace the current fragment with a fragment specific to the level
         * clicked */
        ft.replace(getId(), fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
