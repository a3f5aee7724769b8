package com.android.objects;

import java.util.ArrayList;

/**
 * One page of the server's designs and the number of designs in all.
 */
public class Category {
    public int statuscode;
    /**
     * The count of all designs, sent as text, not this page's size.
     */
    public String total_count;
    public ArrayList<ImageData> imageData;
}
