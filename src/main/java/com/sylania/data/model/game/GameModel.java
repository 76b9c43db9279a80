/*
 * A read-only holder for one game's listing: name, icon, texts and size as strings, plus a list of
 * screenshot links. It has no setters, so its values stay as they were first filled.
 */
package com.sylania.data.model.game;

import java.util.List;

/**
 * A game offered for download.
 */
public class GameModel {
    private String name;
    private String icon;
    private String des;
    /** One-line summary. */
    private String one;
    /**
     * A string shown as given, not a number of bytes to format.
     */
    private String size;
    /** Screenshot URLs. */
    private List<String> cappics;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDes() {
        return des;
    }

    public String getOne() {
        return one;
    }

    public String getSize() {
        return size;
    }

    public List<String> getCappics() {
        return cappics;
    }
}
