/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib) PictureConfig: selection modes.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** One picture at a time. */
    public static final int SINGLE = 1;
}
