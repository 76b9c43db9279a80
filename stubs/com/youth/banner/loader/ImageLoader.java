/*
 * Stand-in for Banner 1.4 (com.youth.banner) ImageLoader: the app's subclass puts one image
 * (a URL, a drawable id, whatever the banner was given) into the ImageView of one page.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
