/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib) LocalMedia: one chosen picture: its path,
 * its real file path, and, when it was cropped, the path of the cropped picture.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private String realPath;
    private String cutPath;
    private boolean cut;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }
}
