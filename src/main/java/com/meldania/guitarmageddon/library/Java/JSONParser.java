/*
 * Reads JSON files from the app's assets and turns named top-level arrays into lists: string
 * arrays such as levels and techniques, or arrays of exercise objects built into Exercise items.
 * Each public method picks a key and hands the file name to one of two private readers, and both
 * load the whole asset as UTF-8 text through loadJSONFromAsset. A JSON error stops parsing and
 * returns whatever was collected so far, so a bad file or a missing key gives a shorter or empty
 * list rather than an exception.
 */
package com.meldania.guitarmageddon.library.Java;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	private static final String KEY_ARRAY_EXERCISES = "Exercise";
	private static final String KEY_ARRAY_LOTW = "LickOfTheWeek";
	private static final String KEY_ARRAY_BACKING_TRACKS = "BackingTrack";
	private static final String KEY_ARRAY_LEVELS = "levels";
	private static final String KEY_ARRAY_TECHNIQUES = "techniques";
	private static final String KEY_NAME = "name";
	private static final String KEY_FILENAME = "filename";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_TECHNIQUE = "technique";
	private static final String KEY_LINK = "link";
	private static final String KEY_TEMPO = "tempo";
	private static final String KEY_ORDER = "order";
	
	private Context context;
	
	public JSONParser(Context context) {
		this.context = context;
	}
	
	public List<String> getLevelList(String filename) {
		
		return getStringListFromJSON(filename, KEY_ARRAY_LEVELS);
	}
	
	public List<String> getTechniqueList(String filename) {
		
		return getStringListFromJSON(filename, KEY_ARRAY_TECHNIQUES);
	}
	
	public List<Exercise> getExerciseList(String filename) {
		
		return getListByType(filename, KEY_ARRAY_EXERCISES);
	}
	
	public List<Exercise> getBackingTrackList(String filename) {
		
		return getListByType(filename, KEY_ARRAY_BACKING_TRACKS);
	}

	public List<Exercise> getLickOfTheWeekList(String filename) {
		
		return getListByType(filename, KEY_ARRAY_LOTW);
	}
	
	/**
	 * The array key becomes each Exercise's type, so entries from the Exercise, LickOfTheWeek and
	 * BackingTrack arrays carry those strings.
	 */
	private List<Exercise> getListByType(String filename, String key) {
		List<Exercise> list = new ArrayList<Exercise>();
		
		try {
            JSONObject json = new JSONObject(loadJSONFromAsset(filename));
            JSONArray jsonArray = json.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	
            	// For a tempo array of [80, 100, 120], the goals list is [80, 100, 120] and the
            	// starting tempo passed below is 80; an empty array makes getInt(0) throw, which
            	// ends the parse with only the earlier entries.
            	JSONArray jsonTempoGoals = jsonObject.getJSONArray(KEY_TEMPO);
            	ArrayList<Integer> tempoGoals = new ArrayList<Integer>();
            	for(int j = 0; j < jsonTempoGoals.length(); j++) {
            		tempoGoals.add(jsonTempoGoals.getInt(j));
            	}
            	
                // The last two arguments are false and -1 for every entry, whatever the file
                // holds.
                Exercise exercise = new Exercise(jsonObject.getString(KEY_NAME), 
                					   jsonObject.getString(KEY_FILENAME),
                					   jsonObject.getString(KEY_LEVEL),
                					   jsonObject.getString(KEY_TECHNIQUE),
                					   jsonObject.getString(KEY_LINK),
                					   key,
                					   jsonTempoGoals.getInt(0),
                					   tempoGoals,
                					   jsonObject.getInt(KEY_ORDER),
                					   false,
                					   -1);
                // Since i equals the list's size at this point, inserting at i appends in file
                // order.
                list.add(i, exercise);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return list;
	}
	
	private List<String> getStringListFromJSON(String filename, String key) {
		List<String> list = new ArrayList<String>();
		try {
            JSONObject json = new JSONObject(loadJSONFromAsset(filename));
            JSONArray jsonArray = json.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
            	list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return list;
	}
	
	/**
	 * Returns the asset's bytes decoded as UTF-8, or null when opening or reading it throws an
	 * IOException.
	 */
	private String loadJSONFromAsset(String filename) {
	    String json = null;
	    try {

	        InputStream is = context.getAssets().open(filename);

	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");


	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}
}
