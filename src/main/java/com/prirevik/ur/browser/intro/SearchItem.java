/*
 * Holds the data for one search-engine card: drawable ids for the logo and the country flag, star
 * counts for search and for privacy, a description, and an index used to mark which entry is
 * chosen.
 */
package com.prirevik.ur.browser.intro;

/**
 * One search engine with all details
 */
public class SearchItem {

    int logoID;
    int flagID;
    /**
     * The entries built in IntroSearchEngineFragment use star counts from 1 to 5.
     */
    int searchStars;
    int privacyStars;
    String description;
    /**
     * Equals the entry's index in the list IntroSearchEngineFragment builds; SearchAdapter
     * compares it with its chosen index.
     */
    int position;

    public SearchItem(int logoID, int flagID, int searchStars, int privacyStars, String description, int position){

        this.logoID = logoID;
        this.flagID = flagID;
        this.searchStars = searchStars;
        this.privacyStars = privacyStars;
        this.description = description;
        this.position = position;
    }

    // Getters and Setters
    public int getLogoID() {
        return logoID;
    }

    public void setLogoID(int logoID) {
        this.logoID = logoID;
    }

    public int getFlagID() {
        return flagID;
    }

    public void setFlagID(int flagID) {
        this.flagID = flagID;
    }

    public int getSearchStars() {
        return searchStars;
    }

    public void setSearchStars(int searchStars) {
        this.searchStars = searchStars;
    }

    public int getPrivacyStars() {
        return privacyStars;
    }

    public void setPrivacyStars(int privacyStars) {
        this.privacyStars = privacyStars;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
