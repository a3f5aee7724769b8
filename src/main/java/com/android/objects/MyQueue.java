package com.android.objects;

/**
 * A design queued for download, with what to do once it is saved.
 */
public class MyQueue {
    public ImageData photo;
    /**
     * These two flags choose what follows the save: sharing, or setting the wallpaper.
     */
    public boolean isShare;
    public boolean setAsWallpaper;
}
