package com.sylania.data.model.adver;

/**
 * One picture of the ad type 2 carousel on the home tab.
 */
public class AdverModel2 {
    private String image;
    /** Page opened when the picture is tapped; empty for none. */
    private String url;
    private String name;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
