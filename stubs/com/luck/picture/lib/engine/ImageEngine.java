/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib) ImageEngine: how the picker's screens
 * load a picture (a path or URL) into an ImageView. The app supplies it (GlideEngine).
 */
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, String url, ImageView imageView);
}
