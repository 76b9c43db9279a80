/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib) PictureSelectionModel: the options of one
 * pick and forResult, which runs it. There is no gallery on this machine: the picture "chosen" is
 * the file that the system property gallery.picture names, handed back (on the main thread, after
 * forResult returns) as one LocalMedia whose path and real path are that file; with cropping on it
 * is also the cropped picture (isCut, cutPath). With the property unset the user is taken to have
 * left the gallery: onCancel(). There are no picker screens to draw pictures with (imageEngine) and
 * only the one picture (selectionMode); the compression and crop-frame options change nothing.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Handler;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.Collections;

public final class PictureSelectionModel {

    /** Names the picture file the stand-in gallery gives back. */
    private static final String PICTURE_PROPERTY = "gallery.picture";

    private final Activity activity;
    private boolean enableCrop;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean rotateEnabled) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean isDragFrame) {
        return this;
    }

    public PictureSelectionModel cutOutQuality(int cutOutQuality) {
        return this;
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        return this;
    }

    public PictureSelectionModel setCircleDimmedBorderColor(int color) {
        return this;
    }

    public PictureSelectionModel setCircleStrokeWidth(int width) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean isCompress) {
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        return this;
    }

    public void forResult(final OnResultCallbackListener<LocalMedia> listener) {
        final String picture = System.getProperty(PICTURE_PROPERTY);
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (picture == null || picture.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                LocalMedia media = new LocalMedia();
                media.setPath(picture);
                media.setRealPath(picture);
                if (enableCrop) {
                    media.setCut(true);
                    media.setCutPath(picture);
                }
                listener.onResult(Collections.singletonList(media));
            }
        });
    }
}
