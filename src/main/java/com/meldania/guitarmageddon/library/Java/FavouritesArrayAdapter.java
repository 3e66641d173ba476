/*
 * Binds a list of Exercise items to rows of the favourites_list layout, showing each item's name,
 * a description chosen by its type, a star for its favourite state, and a video icon when it has a
 * link. Rows are recycled through a ViewHolder stored as the view's tag. Tapping the star
 * unfavourites the item, shrinks the shared list to the remaining favourites, saves the change
 * through ExerciseDatabaseHandler on a background thread, and refreshes the view. Tapping the
 * video icon plays a short dimming animation and opens the link in another app.
 */
package com.meldania.guitarmageddon.library.Java;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldania.guitarmageddon.library.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritesArrayAdapter extends ArrayAdapter<Exercise>{
    
    /**
     * These type strings match the array keys that JSONParser stores as each Exercise's type, and
     * they are compared here ignoring case.
     */
    private static final String TYPE_EXERCISE = "Exercise";
	private static final String TYPE_LOTW = "LickOfTheWeek";
	private static final String TYPE_BACKINGTRACK = "BackingTrack";
	
	private static final String TITLE_LOTW = "Lick Of The Week";
	private static final String TITLE_BACKINGTRACK = "Backing Track";
    
    /**
     * Passed to setMarqueeRepeatLimit, where -1 makes the marquee scroll without end.
     */
    private static final int FOREVER = -1;
    private static final int VISIBLE = View.VISIBLE;
    private static final int GONE = View.GONE;
    
    private final Activity context;
    /**
     * This is the same list object handed to ArrayAdapter, so changing it in place changes what
     * the adapter shows once notified.
     */
    private final List<Exercise> list;
    
    private TouchAnimation touchAnimation;
    
    public FavouritesArrayAdapter(Activity context, List<Exercise> list) {
        super(context, R.layout.favourites_list, list);
        this.context = context;
        this.list = list;
        
        // One animation instance is shared by every row's video icon, and it holds alpha at 0.5
        // for its duration.
        touchAnimation = new TouchAnimation(0.5f, 0.5f);
        touchAnimation.setTouchAnimation();
    }
    
    static class ViewHolder {
        protected TextView textViewName;
        protected TextView textViewDescription;
        protected ImageView imageViewFavouritesStar;
        protected ImageView imageViewVideoIcon;
    }
    
    @Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a freshly inflated row needs its views looked up and its marquee set; a recycled
        // row keeps both and gets its holder back from the tag.
        if (convertView == null) {
            final LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.favourites_list, null);
            holder = new ViewHolder();
            holder.textViewName = (TextView) view.findViewById(R.id.textViewFavouritesListTitle);
            holder.textViewDescription = (TextView) view.findViewById(R.id.textViewFavouritesListDescription);
            holder.imageViewFavouritesStar = (ImageView) view.findViewById(R.id.imageViewFavouritesListStar);
            holder.imageViewVideoIcon = (ImageView) view.findViewById(R.id.imageViewFavouritesListVideo);
            setExerciseNameScrollable(holder);
            view.setTag(holder);
            
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        holder.textViewName.setText(list.get(pos).getName());
        
        // A type matching none of the three leaves the description unchanged, which on a recycled
        // row is the text of the row last shown in it.
        if(list.get(pos).getExerciseType().equalsIgnoreCase(TYPE_EXERCISE)) {	// Exercise
        	holder.textViewDescription.setText(list.get(pos).getLevel() + " > " + list.get(pos).getTechnique());
        } else if(list.get(pos).getExerciseType().equalsIgnoreCase(TYPE_LOTW)) {	// Lick of the Week
        	holder.textViewDescription.setText(TITLE_LOTW);
        } else if(list.get(pos).getExerciseType().equalsIgnoreCase(TYPE_BACKINGTRACK)) {	// Backing Track
        	holder.textViewDescription.setText(TITLE_BACKINGTRACK);
        }
        
        if(list.get(pos).isFavourite()) {
			holder.imageViewFavouritesStar.setImageResource(R.drawable.star_filled_gold); 
		} else {
			holder.imageViewFavouritesStar.setImageResource(R.drawable.star_not_filled);
		}
        
        // A new listener is set on every bind, replacing the one from the row's earlier position,
        // so pos always refers to the row now shown.
        holder.imageViewFavouritesStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unfavourite the item and keep only the remaining favourites in the list
                list.get(pos).setFavourite(false);
                // The exercise is taken before the list is rebuilt, since after that it is no
                // longer in the list and pos may point at another item.
                final Exercise exercise = list.get(pos);
                List<Exercise> favourites = new ArrayList<Exercise>();
                for(Exercise e : list) {
                    if(e.isFavourite()) {
                        favourites.add(e);
                    }
                }
                // Clearing and refilling the same object, rather than replacing it, keeps the list
                // that ArrayAdapter reads in step.
                list.removeAll(list);
                list.addAll(favourites);
                
                // The database write runs off the UI thread with its own handler, which is closed
                // when done; the list change above does not wait for it.
                new Thread(new Runnable() {
                    public void run() {

                        ExerciseDatabaseHandler mDatabaseHandler = new ExerciseDatabaseHandler(context.getApplicationContext());
                        mDatabaseHandler.updateExerciseFavourite(exercise);
                        mDatabaseHandler.close();
                    }
                }).start();
                
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
        
        if(list.get(pos).hasVideoLink()) {
            holder.imageViewVideoIcon.setVisibility(VISIBLE);
        } else {
            holder.imageViewVideoIcon.setVisibility(GONE);
        }
        final ViewHolder clickHolder = holder;
        holder.imageViewVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                clickHolder.imageViewVideoIcon.startAnimation(touchAnimation);
                
                String link = list.get(pos).getVideoLink();
                Intent video = new Intent();
                video.setAction(Intent.ACTION_VIEW);
                video.addCategory(Intent.CATEGORY_BROWSABLE);
                video.setData(Uri.parse(link));
                context.startActivity(video);
            }
        });
        return view;
    }
    private void setExerciseNameScrollable(ViewHolder holder) {
        holder.textViewName.setSelected(true);
        holder.textViewName.setSingleLine(true);
        holder.textViewName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.textViewName.setMarqueeRepeatLimit(FOREVER);
        holder.textViewName.setHorizontallyScrolling(true);
    }
}
