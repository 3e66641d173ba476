package com.meldania.guitarmageddon.library.Java;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class ExerciseDatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * A single shared helper per process, so every caller opens the same database connection.
     */
    private static ExerciseDatabaseHelper mInstance = null;
    
    /** Database Details **/
    private static final String DATABASE_NAME = "exerciseManager";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which rebuilds the
     * exercises table and keeps only the six basic columns.
     */
    private static final int DATABASE_VERSION = 5;
    
    /** Tables **/
    private static final String TABLE_EXERCISES			= "exercises";
    /**
     * Created as a TEMP table, so it lives only on the current connection and is never written to
     * the database file.
     */
    private static final String TABLE_EXERCISES_BACKUP	= "exercises_backup";
    
    /** Column Names **/
    private static final String COLUMN_ID				= "_id";
    private static final String COLUMN_NAME				= "name";
    private static final String COLUMN_FILENAME			= "filename";
    private static final String COLUMN_LEVEL			= "level";
    private static final String COLUMN_TECHNIQUE		= "technique";
    private static final String COLUMN_TEMPO			= "tempo";
    private static final String COLUMN_FAVOURITE		= "favourite";
    private static final String COLUMN_FAVOURITE_NUM	= "favourite_number";
    private static final String COLUMN_ORDER			= "exercise_order";
    private static final String COLUMN_VIDEO_LINK		= "video_link";
    private static final String COLUMN_TEMPO_GOALS		= "tempo_goals";
	private static final String COLUMN_EXERCISE_TYPE	= "exercise_type";
    
    public static ExerciseDatabaseHelper getInstance(Context ctx) {

		  /** 
		   * Use the application context so that an 
		   * activity's context is not accidentally leaked. 
		   */
		  if (mInstance == null) {
		    mInstance = new ExerciseDatabaseHelper(ctx.getApplicationContext());
		  }
		  return mInstance;
		}
    
    /**
     * Constructor for the ExerciseDatabaseHelper
     * @param context	The application context.
     */
    private ExerciseDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column list must match the one in databaseUpdater and the backup table, or fresh
        // installs and upgraded installs end up with different tables.
        String CREATE_EXERCISES_TABLE = "CREATE TABLE " + TABLE_EXERCISES + "(" +
                COLUMN_ID 				+ " INTEGER PRIMARY KEY," +
                COLUMN_NAME 			+ " TEXT," +
                COLUMN_FILENAME			+ " TEXT," +
                COLUMN_LEVEL 			+ " TEXT," +
                COLUMN_TECHNIQUE 		+ " TEXT," +
                COLUMN_TEMPO 			+ " INTEGER," +
                COLUMN_FAVOURITE 		+ " INTEGER," +
                COLUMN_ORDER 			+ " INTEGER," +
                COLUMN_FAVOURITE_NUM	+ " INTEGER," +
                COLUMN_VIDEO_LINK		+ " TEXT," +
                COLUMN_TEMPO_GOALS		+ " TEXT," +
				COLUMN_EXERCISE_TYPE 	+ " TEXT" +
                ");";
        
        db.execSQL(CREATE_EXERCISES_TABLE); 
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If a user has a version that is older than this class, one or more tables may need to be updated.
        if (oldVersion < newVersion) {
            // Database is out of date, time to upgrade!
            
            // Create a temporary table to hold the exercises while they transfer.
            String CREATE_BACKUP_TABLE = "CREATE TEMP TABLE IF NOT EXISTS " + TABLE_EXERCISES_BACKUP + "(" +
                    COLUMN_ID 				+ " INTEGER PRIMARY KEY," +
                    COLUMN_NAME 			+ " TEXT," +
                    COLUMN_FILENAME			+ " TEXT," +
                    COLUMN_LEVEL 			+ " TEXT," +
                    COLUMN_TECHNIQUE 		+ " TEXT," +
                    COLUMN_TEMPO 			+ " INTEGER," +
                    COLUMN_FAVOURITE 		+ " INTEGER," +
                    COLUMN_ORDER 			+ " INTEGER," +
                    COLUMN_FAVOURITE_NUM	+ " INTEGER," +
                    COLUMN_VIDEO_LINK		+ " TEXT," +
        			COLUMN_TEMPO_GOALS		+ " TEXT," +
					COLUMN_EXERCISE_TYPE 	+ " TEXT" +
                    ");";
            
            // onUpgrade only runs when the stored version is lower, so the check above holds
            // whenever it is called.
            databaseUpdater(db, CREATE_BACKUP_TABLE);
        }
    }
    
	/**
     * Recreates the exercises table with the current columns, utilising a temporary table to carry over the basic exercise columns.
     * @param db		The SQLiteDatabase.
     * @param CREATE_BACKUP_TABLE	The String query to create the temporary table.
     */
	private void databaseUpdater(SQLiteDatabase db, String CREATE_BACKUP_TABLE) {
		
		/** Exercises Table - Create if missing **/
        try {
            // Makes sure the copy below has a source table even if exercises never existed. A
            // failure here is only logged.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EXERCISES + "(" +
	            		COLUMN_ID 				+ " INTEGER PRIMARY KEY," +
	                    COLUMN_NAME 			+ " TEXT," +
	                    COLUMN_FILENAME			+ " TEXT," +
	                    COLUMN_LEVEL 			+ " TEXT," +
	                    COLUMN_TECHNIQUE 		+ " TEXT," +
	                    COLUMN_TEMPO 			+ " INTEGER," +
	                    COLUMN_FAVOURITE 		+ " INTEGER," +
	                    COLUMN_ORDER 			+ " INTEGER," +
	                    COLUMN_FAVOURITE_NUM	+ " INTEGER," +
	                    COLUMN_VIDEO_LINK		+ " TEXT," +
	        			COLUMN_TEMPO_GOALS		+ " TEXT," +
						COLUMN_EXERCISE_TYPE	+ " TEXT" +
	                    ");");            
        } catch (SQLException sqle) {
            Log.i("ExerciseDatabaseAdapter", "Unable to perform table upgrade.");
        }
        
        /** Copy to backup, recreate the table and copy back **/
        try {

            // Drops any backup left from an earlier attempt so the copy starts from an empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISES_BACKUP + ";");
            db.execSQL(CREATE_BACKUP_TABLE);
            // Only _id, name, filename, level, technique and tempo are carried over. Favourite,
            // order, favourite number, video link, tempo goals and exercise type come back null
            // after an upgrade. If the old table lacks any of these six columns this statement
            // throws, and the original table is left in place because the drop below has not run
            // yet. A failure is passed on, so the new version is not stored and the upgrade runs
            // again on the next open.
            db.execSQL("INSERT INTO " + TABLE_EXERCISES_BACKUP + "(" + 
                    COLUMN_ID 			+ "," +
                    COLUMN_NAME			+ "," +
                    COLUMN_FILENAME		+ "," +
                    COLUMN_LEVEL 		+ "," +
                    COLUMN_TECHNIQUE 	+ "," +
                    COLUMN_TEMPO		+ ")" +
                    " SELECT " +
                    COLUMN_ID 			+ "," +
                    COLUMN_NAME			+ "," +
                    COLUMN_FILENAME		+ "," +
                    COLUMN_LEVEL 		+ "," +
                    COLUMN_TECHNIQUE 	+ "," +
                    COLUMN_TEMPO +
                    " FROM " + TABLE_EXERCISES + ";");
            // Needed because CREATE TABLE IF NOT EXISTS below would otherwise keep the old table
            // and its old columns.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISES + ";");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EXERCISES + "(" +
                    COLUMN_ID 				+ " INTEGER PRIMARY KEY," +
                    COLUMN_NAME 			+ " TEXT," +
                    COLUMN_FILENAME			+ " TEXT," +
                    COLUMN_LEVEL 			+ " TEXT," +
                    COLUMN_TECHNIQUE 		+ " TEXT," +
                    COLUMN_TEMPO 			+ " INTEGER," +
                    COLUMN_FAVOURITE 		+ " INTEGER," +
                    COLUMN_ORDER 			+ " INTEGER," +
                    COLUMN_FAVOURITE_NUM	+ " INTEGER," +
                    COLUMN_VIDEO_LINK		+ " TEXT," +
                    COLUMN_TEMPO_GOALS		+ " TEXT," +
					COLUMN_EXERCISE_TYPE	+ " TEXT" +
                    ");");

            // Copying _id keeps each row's id the same after the upgrade.
            db.execSQL("INSERT INTO " + TABLE_EXERCISES + "(" + 
                    COLUMN_ID 			+ "," +
                    COLUMN_NAME			+ "," +
                    COLUMN_FILENAME		+ "," +
                    COLUMN_LEVEL 		+ "," +
                    COLUMN_TECHNIQUE 	+ "," +
                    COLUMN_TEMPO		+ ")" +
                    " SELECT " +
                    COLUMN_ID 			+ "," +
                    COLUMN_NAME			+ "," +
                    COLUMN_FILENAME		+ "," +
                    COLUMN_LEVEL 		+ "," +
                    COLUMN_TECHNIQUE 	+ "," +
                    COLUMN_TEMPO +
                    " FROM " + TABLE_EXERCISES_BACKUP + ";");
            // Removes the temporary copy now rather than leaving it until the connection closes.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISES_BACKUP + ";");
        } catch (SQLException sqle) {
            Log.i("ExerciseDatabaseAdapter", "Unable to perform table upgrade.");
            throw sqle;
        }
    }
}
