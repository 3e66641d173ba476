/*
 * Turns a list of Card objects into main-menu rows inflated from card_view_large, filling each row
 * from the card at that position. getView inflates a row and builds a ViewHolder only when no view
 * is passed in for reuse. A reused view must already carry its ViewHolder in the tag. The list is
 * held by reference and read directly in getView.
 */
package com.meldania.guitarmageddon.library.Java;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldania.guitarmageddon.library.R;

import java.util.List;

/*
 * This is an ArrayAdapter class used for the cards of the main menu
 * Each row shows the card's colour strip, icon, title and description
 * */

public class CardArrayAdapter extends ArrayAdapter<Card> {

    private final Activity context;
    /**
     * This is the same list the superclass was given, so getView's positions line up with the
     * adapter's count.
     */
    private final List<Card> list;

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {

        protected View viewColour;
        protected ImageView imageViewIcon;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
    }

    public CardArrayAdapter(Activity context, List<Card> list) {
        super(context, R.layout.card_view_large, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;
        ViewHolder holder;

        // A null view means there is no recycled row, so this is the only path that inflates and
        // runs findViewById.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.card_view_large, parent, false);

            // configure view holder
            holder = new ViewHolder();
            holder.viewColour = rowView.findViewById(R.id.viewCardColour);
            holder.imageViewIcon = (ImageView) rowView.findViewById(R.id.imageViewCardIcon);
            holder.textViewTitle = (TextView) rowView.findViewById(R.id.textViewCardTitle);
            holder.textViewDescription = (TextView) rowView.findViewById(R.id.textViewCardDescription);
            // Storing the holder in the tag is what lets the else branch find the child views when
            // this row is recycled.
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // fill data
        Card card = list.get(position);
        // card.colour is a colour resource id and is resolved to a colour value here, while
        // imageID is passed on as a drawable resource id.
        holder.viewColour.setBackgroundColor(context.getResources().getColor(card.colour));
        holder.imageViewIcon.setImageResource(card.imageID);
        holder.textViewTitle.setText(card.title);
        holder.textViewDescription.setText(card.description);

        return rowView;
    }
}
