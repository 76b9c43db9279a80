/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib): a plain stand-in of the device's media
 * picker. create(activity).openGallery(type) starts a PictureSelectionModel.
 */
package com.luck.picture.lib;

import android.app.Activity;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Opens the gallery; the stand-in holds pictures only, whatever the type asked for. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity);
    }
}
