/*
 * Holds one exercise: catalogue data such as name, file name, level, technique, video link, type
 * and order, plus user data such as favourite flag, tempo and favourite number. Every constructor
 * chains into the full one, which stores values as given without checks. Tempo goals move to and
 * from storage as a colon-separated string through getTempoGoalsAsString and
 * setTempoGoalsFromString.
 */
package com.meldania.guitarmageddon.library.Java;

import java.util.ArrayList;

/* Exercise class is used to format exercise data, along with setters and getters */
public class Exercise {
    private static final String NO_TYPE = "Undefined";
    /**
     * hasVideoLink compares against this marker ignoring case, so a link of "EMPTY" also counts as
     * no video.
     */
    private static final String NO_LINK = "empty";

    private String name;
    private String filename;
    /**
     * No constructor sets this, so it stays 0 until setResID is called.
     */
    private int resID;
    private String level;
    private String technique;
    private boolean favourite;
    private int tempo;
    /**
     * Sort key within the technique-level and type lists.
     */
    private int order;
    /**
     * Sort key for the favourites list, taken from a rising counter when the exercise is
     * favourited; the short constructors set it to -1.
     */
    private int favouriteNumber;
    private String link;
    private String type;
    /**
     * The list is kept by reference, not copied, so a list passed to a constructor or setter stays
     * shared with the caller.
     */
    private ArrayList<Integer> tempoGoals;

    /**
     * Starts with no link, the default type, no goals, and order and favourite number -1.
     */
    public Exercise(String name, String filename, String level, String technique, boolean favourite, int tempo) {

        this(name, filename, level, technique, NO_LINK, NO_TYPE, tempo, new ArrayList<Integer>(), -1, favourite, -1);
    }

    public Exercise(String name, String filename, String level, String technique, boolean favourite, int tempo, ArrayList<Integer> tempoGoals) {
        this(name, filename, level, technique, NO_LINK, NO_TYPE, tempo, tempoGoals, -1, favourite, -1);
    }

    /**
     * Used when reading a stored row: the chained call puts in an empty list, which is then
     * replaced by parsing the goals string.
     */
    public Exercise(String name, String filename, String level, String technique, String link, String type, int tempo, String tempoGoals, int order, boolean favourite, int favNum) {
        this(name, filename, level, technique, link, type, tempo, new ArrayList<Integer>(), order, favourite, favNum);
        setTempoGoalsFromString(tempoGoals);
    }

    public Exercise(String name, String filename, String level, String technique, String link, String type, int tempo, ArrayList<Integer> tempoGoals, int order, boolean favourite, int favNum) {
        this.name = name;
        this.filename = filename;
        this.level = level;
        this.technique = technique;
        this.link = link;
        this.type = type;
        this.tempo = tempo;
        this.tempoGoals = tempoGoals;
        this.order = order;
        this.favourite = favourite;
        this.favouriteNumber = favNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return filename;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTechnique() {
        return technique;
    }

    public void setTechnique(String technique) {
        this.technique = technique;
    }

    public boolean isFavourite() {
        return this.favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getTempo() {
        return this.tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getResID() {
        return this.resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getFavouriteNumber() {
        return this.favouriteNumber;
    }

    public void setFavouriteNumber(int number) {
        this.favouriteNumber = number;
    }

    /**
     * The link must not be null, or equalsIgnoreCase throws NullPointerException.
     */
    public boolean hasVideoLink() {
        return !this.link.equalsIgnoreCase(NO_LINK);
    }

    public String getVideoLink() {
        return this.link;
    }

    public void setVideoLink(String link) {
        this.link = link;
    }

    public String getExerciseType() {
        return this.type;
    }

    public void setExerciseType(String type) {
        this.type = type;
    }

    public ArrayList<Integer> getTempoGoals() {
        return this.tempoGoals;
    }

    public void setTempoGoals(ArrayList<Integer> tempoGoals) {
        this.tempoGoals = tempoGoals;
    }

    /**
     * Writes each goal followed by a colon, so goals 60 and 80 give "60:80:" and no goals give an
     * empty string; setTempoGoalsFromString reads that back to the same list.
     */
    public String getTempoGoalsAsString() {
        String goalsString = "";
        for (int k : this.tempoGoals) {
            goalsString = goalsString.concat(String.valueOf(k) + ":");
        }
        return goalsString;
    }

    /**
     * A null string gives an empty list. "60:80:" splits into "60" and "80". A piece that is not
     * an integer throws NumberFormatException.
     */
    public void setTempoGoalsFromString(String tempoGoalsString) {
        ArrayList<Integer> tempoGoals = new ArrayList<Integer>();
        if (tempoGoalsString != null) {
            String[] goalHolder = tempoGoalsString.split(":");
            for (String s : goalHolder) {
                // an empty goals string splits into a single empty entry
                if (!s.isEmpty()) {
                    tempoGoals.add(Integer.valueOf(s));
                }
            }
        }
        // A new list always replaces the old one, so a list got earlier from getTempoGoals no
        // longer reflects this exercise.
        this.tempoGoals = tempoGoals;
    }
}
