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

/**
 * First step of the technique, level and exercise flow. It lists the techniques from the JSON
 * file, saves the one picked, then opens LevelListFragment.
 */
public class TechniqueListFragment extends ListFragment
{
    private List<String> techniques;

    public static TechniqueListFragment newInstance()
    {
        TechniqueListFragment fragment = new TechniqueListFragment();
        return fragment;
    }

    public TechniqueListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(container == null) return null;

        /* Set the title on the action bar */
        getActivity().setTitle(getString(R.string.title_techniques));

        /* Create the parser and retrieve the technique list from the JSON file */
        JSONParser json = new JSONParser(getActivity());
        // techniques is kept so that a click position maps back to its name. The adapter is built
        // from this same list, so the indexes match.
        techniques = json.getTechniqueList(getString(R.string.json_file));

        /* Create the adapter, and set it as the list adapter */
        ArrayAdapter<String> adapter =
                new CardListViewArrayAdapter(getActivity(), techniques);
        setListAdapter(adapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ListView list = getListView();

        /* Set the divider to null, and the selector to be drawn on top */
        list.setDivider(null);
        list.setDrawSelectorOnTop(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        /* Save the selected technique */
        SharedPreferences prefs =
                getActivity().getSharedPreferences(getString(R.string.prefs), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Committed before the next fragment opens. ExerciseListFragment later reads this value
        // together with the saved level.
        editor.putString(getString(R.string.prefs_technique_selection), techniques.get(position)).commit();

        /* Create instance of next fragment */
        LevelListFragment fragment = LevelListFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Back undoes the replace and shows the technique list again.
        ft.addToBackStack(getTag());

        /* Replace the current fragment with a fragment specific to the technique
         * clicked */
        ft.replace(getId(), fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

}
