package com.android.objects;

/**
 * A saved design in the offline folder.
 */
public class FrameData {
    public String sdcardPath;
    public long lastModified;
}
