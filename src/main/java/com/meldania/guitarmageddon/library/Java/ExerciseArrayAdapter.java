/*
 * Binds exercises to rows showing a name, a favourite star and a video icon. A star tap flips the
 * exercise's favourite flag in the shared list and gives a newly favourited exercise the next
 * number from a counter kept in shared preferences. A background thread then writes the user data
 * through ExerciseDatabaseHandler and saves the counter. A video icon tap starts touchAnimation on
 * it and opens the exercise's link with an ACTION_VIEW intent.
 */
package com.meldania.guitarmageddon.library.Java;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldania.guitarmageddon.library.R;

import java.util.List;

/*
 * This is an ArrayAdapter class used for lists of exercises
 * Custom layout allows for touch events on the images in each exercise row
 * */

public class ExerciseArrayAdapter extends ArrayAdapter<Exercise> {

    private final Activity context;
    /**
     * This is the same list given to the superclass; star taps change its exercises in place, so
     * the caller holding the list sees the changes.
     */
    private final List<Exercise> list;
    private TouchAnimation touchAnimation;
    private static final String PREFS = "data";
    private static final String FAVOURITE_COUNT_KEY = "prefs_favourite_key";
    /**
     * Next favourite number to hand out. It is read once in the constructor and saved after every
     * star tap, so numbers keep rising across launches.
     */
    private int favouriteCount;
    private static final int VISIBLE = View.VISIBLE;
    private static final int INVISIBLE = View.INVISIBLE;

    /**
     * Keeps a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {

        protected TextView textView;
        protected ImageView imageViewFavouritesStar;
        protected ImageView imageViewVideoIcon;
    }

    public ExerciseArrayAdapter(Activity context, List<Exercise> list) {
        super(context, R.layout.simple_list_star, list);
        this.context = context;
        this.list = list;
        touchAnimation = new TouchAnimation(0.5f, 0.5f);
        touchAnimation.setTouchAnimation();
        // Loads the counter before any tap can use it; it starts at 0 when nothing was saved.
        getPreferences();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View rowView = view;
        final ViewHolder holder;

        // With no view to recycle, a row is inflated and a new holder is stored in its tag;
        // otherwise the holder from the tag is reused.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            rowView = inflator.inflate(R.layout.simple_list_star, null);

            // configure view holder
            holder = new ViewHolder();
            holder.textView = (TextView) rowView.findViewById(R.id.textViewSimpleListTitle);
            holder.imageViewFavouritesStar = (ImageView) rowView.findViewById(R.id.imageViewSimpleListStar);
            holder.imageViewVideoIcon = (ImageView) rowView.findViewById(R.id.imageViewSimpleListVideo);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // fill data
        holder.textView.setText(list.get(position).getName());

        if (list.get(position).isFavourite()) {
            holder.imageViewFavouritesStar.setImageResource(R.drawable.star_filled_gold);
        } else {
            holder.imageViewFavouritesStar.setImageResource(R.drawable.star_not_filled);
        }

        //set listener to update favourites list when user clicks on star image
        holder.imageViewFavouritesStar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is captured when the row is bound. Each bind sets new listeners, so a
                // recycled row acts on the exercise it now shows.
                if (list.get(position).isFavourite()) {
                    // Unfavouriting keeps the old favourite number; only favouriting again assigns
                    // a fresh one.
                    list.get(position).setFavourite(false);
                } else {
                    //add to favourites list and give an order int to make sure they are drawn in order they were added
                    list.get(position).setFavourite(true);
                    // Example: with the counter at 3, the exercise gets 3 and the counter moves to
                    // 4, so it sorts after earlier favourites.
                    list.get(position).setFavouriteNumber(favouriteCount);
                    favouriteCount++;
                }
                // The database handler is opened and closed inside this thread, and
                // savePreferences writes whatever favouriteCount holds when it runs.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        //save this exercise's user data in the database
                        ExerciseDatabaseHandler mDatabaseHandler = new ExerciseDatabaseHandler(context.getApplicationContext());
                        mDatabaseHandler.updateExerciseUserData(list.get(position));
                        mDatabaseHandler.close();
                        savePreferences();

                    }
                }).start();
                // The click already runs on the UI thread, so the refresh happens at once from the
                // in-memory list, without waiting for the database write.
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //refresh the list so the star image is redrawn
                        notifyDataSetChanged();
                    }
                });

            }
        });

        if (list.get(position).hasVideoLink()) {
            holder.imageViewVideoIcon.setVisibility(VISIBLE);
        } else {
            holder.imageViewVideoIcon.setVisibility(INVISIBLE);
        }
        holder.imageViewVideoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.imageViewVideoIcon.startAnimation(touchAnimation);
                Intent video = new Intent();
                video.setAction(Intent.ACTION_VIEW);
                video.addCategory(Intent.CATEGORY_BROWSABLE);
                // Reached only through a visible icon, that is, for an exercise whose link is not
                // the no-link marker.
                video.setData(Uri.parse(list.get(position).getVideoLink()));
                context.startActivity(video);
            }
        });

        return rowView;
    }

    private void getPreferences() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        favouriteCount = prefs.getInt(FAVOURITE_COUNT_KEY, 0);
    }

    private void savePreferences() {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(FAVOURITE_COUNT_KEY, favouriteCount);
        // commit blocks until the value is written; it is called from the background thread
        // started by the star tap.
        editor.commit();
    }
}
