package com.android.objects;

/**
 * One design of the server's gallery: its id and its file name on the server.
 */
public class ImageData {
    public String id;
    /**
     * Put after "images/" in UrlBuilder's image and thumbnail addresses.
     */
    public String file;
}
