package com.sylania.data.model.adver;

/**
 * Ad type 1 (game entry) settings.
 */
public class AdverModel1 {
    private String title;
    /** Game page opened from the home tab's game entry. */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }
}
