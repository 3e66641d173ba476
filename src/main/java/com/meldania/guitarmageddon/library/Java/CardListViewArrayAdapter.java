package com.meldania.guitarmageddon.library.Java;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.meldania.guitarmageddon.library.R;

import java.util.List;

/*
 * This is an ArrayAdapter class used for the simple card lists of techniques and levels
 * Each string is shown in the text view of one card_view_simple row
 * */

public class CardListViewArrayAdapter extends ArrayAdapter<String> {

    public CardListViewArrayAdapter(Activity context, List<String> list) {
        super(context, R.layout.card_view_simple, R.id.textViewCardSimple, list);
    }
}
