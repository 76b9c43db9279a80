package com.sylania.data;

/**
 * The newest app version offered by the server.
 */
public class VersionResult {
    private String version;
    private String downloadurl;

    public String getVersion() {
        return version;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
