/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib): told the pictures chosen, or that the
 * user left the gallery without choosing.
 */
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {

    void onResult(List<T> result);

    void onCancel();
}
