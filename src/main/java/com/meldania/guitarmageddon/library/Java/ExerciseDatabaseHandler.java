/*
 * Wraps the exercises table of one SQLite database reached through ExerciseDatabaseHelper. The
 * file name column is the key that every single-row lookup, update and delete matches on. Reads
 * turn each row into an Exercise by fixed column positions; the list queries load every row,
 * filter in Java and sort by favourite number or by order. Writes come in scopes: whole rows,
 * catalogue data only, user data only, or one field. The database is opened writable in the
 * constructor and stays open until close, after which open reopens it by path.
 */
package com.meldania.guitarmageddon.library.Java;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/* Each row will contain an exercise, stored in the exercises table */

public class ExerciseDatabaseHandler {

    // All Static variables
    private static final int DATABASE_VERSION = 5;
    private static final int PREV_DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "exerciseManager";

    // Exercises table name
    private static final String TABLE_EXERCISES = "exercises";

    // Exercise Table Columns names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_FILENAME = "filename";
    private static final String COLUMN_LEVEL = "level";
    private static final String COLUMN_TECHNIQUE = "technique";
    private static final String COLUMN_TEMPO = "tempo";
    private static final String COLUMN_FAVOURITE = "favourite";
    /**
     * A bare column name of order would clash with the SQL keyword ORDER.
     */
    private static final String COLUMN_ORDER = "exercise_order";
    private static final String COLUMN_FAVOURITE_NUM = "favourite_number";
    private static final String COLUMN_VIDEO = "video";
    private static final String COLUMN_VIDEO_LINK = "video_link";
    private static final String COLUMN_TEMPO_GOALS = "tempo_goals";
    private static final String COLUMN_EXERCISE_TYPE = "exercise_type";

    // Exercise Table Columns Positions
    private static final int NAME_POSITION = 1;
    private static final int FILENAME_POSITION = 2;
    private static final int LEVEL_POSITION = 3;
    private static final int TECHNIQUE_POSITION = 4;
    private static final int TEMPO_POSITION = 5;
    private static final int FAVOURITE_POSITION = 6;
    private static final int ORDER_POSITION = 7;
    private static final int FAVOURITE_NUM_POSITION = 8;
    private static final int VIDEO_LINK_POSITION = 9;
    private static final int TEMPO_GOALS_POSITION = 10;
    private static final int EXERCISE_TYPE_POSITION = 11;

    private Context context;
    private ExerciseDatabaseHelper dbHelper;
    /**
     * Opened writable in the constructor; open replaces it after close.
     */
    private SQLiteDatabase db;

    public ExerciseDatabaseHandler(Context context) {
        this.context = context;
        dbHelper = ExerciseDatabaseHelper.getInstance(context);
        // Every other method uses db and expects it to be open.
        db = dbHelper.getWritableDatabase();
    }

    //Create a new row with these values
    public void addExercise(Exercise exercise) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, exercise.getName());
        values.put(COLUMN_FILENAME, exercise.getFileName());
        values.put(COLUMN_LEVEL, exercise.getLevel());
        values.put(COLUMN_TECHNIQUE, exercise.getTechnique());
        values.put(COLUMN_TEMPO, exercise.getTempo());
        // The boolean is stored as 1 or 0 and read back with getInt(...) > 0.
        values.put(COLUMN_FAVOURITE, exercise.isFavourite());
        values.put(COLUMN_ORDER, exercise.getOrder());
        values.put(COLUMN_FAVOURITE_NUM, exercise.getFavouriteNumber());
        values.put(COLUMN_VIDEO_LINK, exercise.getVideoLink());
        // Goals are saved as their colon-separated string, which the string-goals constructor
        // parses back.
        values.put(COLUMN_TEMPO_GOALS, exercise.getTempoGoalsAsString());
        values.put(COLUMN_EXERCISE_TYPE, exercise.getExerciseType());

        // Inserting Row
        db.insert(TABLE_EXERCISES, null, values);
    }

    //Get a single row by filename passed as parameter
    public Exercise getExercise(String filename) {

        // This column list must stay in step with the position constants, with _id at 0.
        Cursor cursor = db.query(TABLE_EXERCISES, new String[]{COLUMN_ID,
                        COLUMN_NAME, COLUMN_FILENAME, COLUMN_LEVEL,
                        COLUMN_TECHNIQUE, COLUMN_TEMPO, COLUMN_FAVOURITE,
                        COLUMN_ORDER, COLUMN_FAVOURITE_NUM, COLUMN_VIDEO_LINK,
                        COLUMN_TEMPO_GOALS, COLUMN_EXERCISE_TYPE}, COLUMN_FILENAME + " = ?",
                new String[]{filename}, null, null, null, null);


        // No match, or a null cursor, returns null; if several rows share the file name, only the
        // first one the cursor returns is used.
        if (cursor != null && cursor.moveToFirst()) {

            Exercise exercise = new Exercise(cursor.getString(NAME_POSITION),
                    cursor.getString(FILENAME_POSITION), cursor.getString(LEVEL_POSITION),
                    cursor.getString(TECHNIQUE_POSITION), cursor.getString(VIDEO_LINK_POSITION),
                    cursor.getString(EXERCISE_TYPE_POSITION), cursor.getInt(TEMPO_POSITION),
                    cursor.getString(TEMPO_GOALS_POSITION), cursor.getInt(ORDER_POSITION),
                    cursor.getInt(FAVOURITE_POSITION) > 0,
                    cursor.getInt(FAVOURITE_NUM_POSITION));
            cursor.close();
            return exercise;
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    //Check if a row exists by filename passed as parameter
    public boolean doesExerciseExist(String filename) {

        // Only the count of matches is used, so the columns picked do not affect the result.
        Cursor cursor = db.query(TABLE_EXERCISES, new String[]{COLUMN_ID,
                        COLUMN_NAME, COLUMN_FILENAME, COLUMN_LEVEL,
                        COLUMN_TECHNIQUE, COLUMN_TEMPO, COLUMN_FAVOURITE},

                COLUMN_FILENAME + " = ?", new String[]{filename}, null, null, null, null);

        // True for one or more matching rows.
        boolean result = cursor.getCount() != 0;

        cursor.close();
        return result;
    }

    //Get all rows
    public List<Exercise> getAllExercises() {
        List<Exercise> exerciseList = new ArrayList<Exercise>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_EXERCISES;
        // There is no ORDER BY, so the list keeps whatever order SQLite returns the rows in.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Skipped on an empty table, which gives an empty list.
            do {
                Exercise exercise = new Exercise(cursor.getString(NAME_POSITION),
                        cursor.getString(FILENAME_POSITION), cursor.getString(LEVEL_POSITION),
                        cursor.getString(TECHNIQUE_POSITION), cursor.getString(VIDEO_LINK_POSITION),
                        cursor.getString(EXERCISE_TYPE_POSITION), cursor.getInt(TEMPO_POSITION),
                        cursor.getString(TEMPO_GOALS_POSITION), cursor.getInt(ORDER_POSITION),
                        cursor.getInt(FAVOURITE_POSITION) > 0,
                        cursor.getInt(FAVOURITE_NUM_POSITION));

                exerciseList.add(exercise);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return exerciseList;
    }

    //Get favourites only
    public List<Exercise> getFavouriteExercises() {
        List<Exercise> exerciseList = new ArrayList<Exercise>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_EXERCISES;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Exercise exercise = new Exercise(cursor.getString(NAME_POSITION),
                        cursor.getString(FILENAME_POSITION), cursor.getString(LEVEL_POSITION),
                        cursor.getString(TECHNIQUE_POSITION), cursor.getString(VIDEO_LINK_POSITION),
                        cursor.getString(EXERCISE_TYPE_POSITION), cursor.getInt(TEMPO_POSITION),
                        cursor.getString(TEMPO_GOALS_POSITION), cursor.getInt(ORDER_POSITION),
                        cursor.getInt(FAVOURITE_POSITION) > 0,
                        cursor.getInt(FAVOURITE_NUM_POSITION));
                // Every row is built before the favourite check, so the cost grows with the whole
                // table, not with the number of favourites.
                if (exercise.isFavourite()) {
                    exerciseList.add(exercise);
                }
            } while (cursor.moveToNext());
        }

        // Ascending by favourite number, which follows the order exercises were favourited in:
        // numbers 5, 0, 2 come out as 0, 2, 5.
        Collections.sort(exerciseList, new Comparator<Exercise>() {
            @Override
            public int compare(Exercise ex1, Exercise ex2) {

                return ex1.getFavouriteNumber() - ex2.getFavouriteNumber();
            }
        });


        cursor.close();
        return exerciseList;
    }

    //Get values by technique and level
    public List<Exercise> getExercisesByTechniqueAndLevel(String technique, String level) {
        List<Exercise> exerciseList = new ArrayList<Exercise>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_EXERCISES;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Exercise exercise = new Exercise(cursor.getString(NAME_POSITION),
                        cursor.getString(FILENAME_POSITION), cursor.getString(LEVEL_POSITION),
                        cursor.getString(TECHNIQUE_POSITION), cursor.getString(VIDEO_LINK_POSITION),
                        cursor.getString(EXERCISE_TYPE_POSITION), cursor.getInt(TEMPO_POSITION),
                        cursor.getString(TEMPO_GOALS_POSITION), cursor.getInt(ORDER_POSITION),
                        cursor.getInt(FAVOURITE_POSITION) > 0,
                        cursor.getInt(FAVOURITE_NUM_POSITION));
                // Both tests ignore case, so a technique of "Legato" matches a request for
                // "legato".
                if (exercise.getTechnique().equalsIgnoreCase(technique) && exercise.getLevel().equalsIgnoreCase(level)) {
                    exerciseList.add(exercise);
                }
            } while (cursor.moveToNext());
        }

        Collections.sort(exerciseList, new Comparator<Exercise>() {
            @Override
            public int compare(Exercise ex1, Exercise ex2) {

                // Ascending by order; a row stored with the default order -1 sorts ahead of rows
                // with order 0 or more.
                return ex1.getOrder() - ex2.getOrder();
            }
        });

        cursor.close();
        return exerciseList;
    }

    //Get values by type
    public List<Exercise> getExercisesByType(String type) {
        List<Exercise> exerciseList = new ArrayList<Exercise>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_EXERCISES;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Exercise exercise = new Exercise(cursor.getString(NAME_POSITION),
                        cursor.getString(FILENAME_POSITION), cursor.getString(LEVEL_POSITION),
                        cursor.getString(TECHNIQUE_POSITION), cursor.getString(VIDEO_LINK_POSITION),
                        cursor.getString(EXERCISE_TYPE_POSITION), cursor.getInt(TEMPO_POSITION),
                        cursor.getString(TEMPO_GOALS_POSITION), cursor.getInt(ORDER_POSITION),
                        cursor.getInt(FAVOURITE_POSITION) > 0,
                        cursor.getInt(FAVOURITE_NUM_POSITION));
                // Matches ignoring case; exercises stored with the default undefined type match
                // only a request for that marker.
                if (exercise.getExerciseType().equalsIgnoreCase(type)) {
                    exerciseList.add(exercise);
                }
            } while (cursor.moveToNext());
        }

        Collections.sort(exerciseList, new Comparator<Exercise>() {
            @Override
            public int compare(Exercise ex1, Exercise ex2) {

                return ex1.getOrder() - ex2.getOrder();
            }
        });

        cursor.close();
        return exerciseList;
    }

    /*
     * Update all columns of the row matching the exercise's filename
     * */
    public int updateExercise(Exercise exercise) {
        // Every column but the file name is written, since the file name is only the match key.
        // Returns the count of rows changed, which is 0 when no row has that file name.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, exercise.getName());
        values.put(COLUMN_LEVEL, exercise.getLevel());
        values.put(COLUMN_TECHNIQUE, exercise.getTechnique());
        values.put(COLUMN_TEMPO, exercise.getTempo());
        values.put(COLUMN_FAVOURITE, exercise.isFavourite());
        values.put(COLUMN_ORDER, exercise.getOrder());
        values.put(COLUMN_FAVOURITE_NUM, exercise.getFavouriteNumber());
        values.put(COLUMN_VIDEO_LINK, exercise.getVideoLink());
        values.put(COLUMN_TEMPO_GOALS, exercise.getTempoGoalsAsString());
        values.put(COLUMN_EXERCISE_TYPE, exercise.getExerciseType());

        // updating row
        return db.update(TABLE_EXERCISES, values, COLUMN_FILENAME + " = ?", new String[]{exercise.getFileName()});
    }

    /*
     * Update rows by filename passed as parameter
     * Update all data except user data such as tempo and favourites
     * */
    public int updateExerciseFromJSONData(Exercise exercise) {
        // Tempo, favourite flag and favourite number are left alone, so refreshing catalogue data
        // keeps the user's progress.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, exercise.getName());
        values.put(COLUMN_LEVEL, exercise.getLevel());
        values.put(COLUMN_TECHNIQUE, exercise.getTechnique());
        values.put(COLUMN_ORDER, exercise.getOrder());
        values.put(COLUMN_VIDEO_LINK, exercise.getVideoLink());
        values.put(COLUMN_TEMPO_GOALS, exercise.getTempoGoalsAsString());
        values.put(COLUMN_EXERCISE_TYPE, exercise.getExerciseType());

        // updating row
        return db.update(TABLE_EXERCISES, values, COLUMN_FILENAME + " = ?", new String[]{exercise.getFileName()});
    }

    /*
     * Update rows by filename passed as parameter
     * Only update user data: tempo and favourites
     * */
    public int updateExerciseUserData(Exercise exercise) {
        // Writes the favourite number too, so the favourites sort holds after a reload; the list
        // adapter calls this after each star tap.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEMPO, exercise.getTempo());
        values.put(COLUMN_FAVOURITE, exercise.isFavourite());
        values.put(COLUMN_FAVOURITE_NUM, exercise.getFavouriteNumber());

        // updating row
        return db.update(TABLE_EXERCISES, values, COLUMN_FILENAME + " = ?", new String[]{exercise.getFileName()});
    }

    //Update the name of the row with the given filename
    public int updateExerciseName(String filename, String name) {
        // Changes only the name; all other columns keep their values. Returns the count of rows
        // changed.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);

        // updating row
        return db.update(TABLE_EXERCISES, values, COLUMN_FILENAME + " = ?", new String[]{filename});
    }

    //Update the tempo of the row with the given filename
    public int updateExerciseTempo(String filename, int tempo) {
        // Sets tempo alone and leaves the favourite data untouched, unlike updateExerciseUserData.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEMPO, tempo);

        // updating row
        return db.update(TABLE_EXERCISES, values, COLUMN_FILENAME + " = ?", new String[]{filename});
    }

    //Update the favourite data of the row matching the exercise's filename
    public int updateExerciseFavourite(Exercise exercise) {
        // Same as updateExerciseUserData but without tempo.
        ContentValues values = new ContentValues();
        values.put(COLUMN_FAVOURITE, exercise.isFavourite());
        values.put(COLUMN_FAVOURITE_NUM, exercise.getFavouriteNumber());

        // updating row
        return db.update(TABLE_EXERCISES, values, COLUMN_FILENAME + " = ?", new String[]{exercise.getFileName()});
    }

    //Create the database tables through the helper
    public void create() {
        // Runs the helper's onCreate on this handler's open database.
        dbHelper.onCreate(db);
    }

    //Upgrade a previous database to the current version through the helper
    public void upgrade() {
        // Passes the file's stored version as old and DATABASE_VERSION as new, then stamps the
        // file with the new version.
        dbHelper.onUpgrade(db, db.getVersion(), getDatabaseVersion());
        db.setVersion(getDatabaseVersion());
    }

    //Open database again if closed previously
    public void open() {
        if (!db.isOpen()) {
            // Opened directly by path from getName, not through the helper.
            db = context.openOrCreateDatabase(context.getDatabasePath(getName()).toString(), Context.MODE_PRIVATE, null);
        }
    }

    //Close database
    public void close() {
        // Does nothing when already closed, so repeat calls have no effect. After this, call open
        // before any other method.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    //Delete a row by filename
    public void deleteExercise(Exercise exercise) {
        // Removes every row with that file name, not just one.
        db.delete(TABLE_EXERCISES, COLUMN_FILENAME + " = ?", new String[]{exercise.getFileName()});
    }

    //Get number of rows
    public int getExerciseCount() {
        // Counts by running SELECT * and reading the cursor's row count.
        String countQuery = "SELECT * FROM " + TABLE_EXERCISES;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    //Getters for database name, version
    public String getName() {
        return DATABASE_NAME;
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public int getOldDatabaseVersion() {
        return PREV_DATABASE_VERSION;
    }
}
