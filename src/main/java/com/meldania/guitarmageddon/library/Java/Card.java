package com.meldania.guitarmageddon.library.Java;

/*Card class of data to be set as a card on the recycler view of the home screen*/

public class Card {
    public String title;
    public String description;
    public int imageID;
    public int colour;

    /**
     * Plain data holder for one home-screen card; all fields are public and mutable.
     */
    public Card(String title, String description, int imageID, int colour) {
        this.title = title;
        this.description = description;
        this.imageID = imageID;
        this.colour = colour;
    }
}
