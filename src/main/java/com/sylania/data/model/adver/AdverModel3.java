package com.sylania.data.model.adver;

/**
 * Ad type 3: the splash ad shown at start.
 */
public class AdverModel3 {
    private String image;
    /** How long the splash shows, in seconds; 0 means the default. */
    private int second;
    /** Game page opened when the ad is tapped. */
    private String url;
    private String name;

    public String getImage() {
        return image;
    }

    public int getSecond() {
        return second;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
