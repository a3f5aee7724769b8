package com.android.objects;

import java.util.ArrayList;

/**
 * One how-to-draw category: its server folder name ("level-words"), display name, level and steps.
 */
public class CategoryInfoClass {
    public String name;
    public String category;
    public String type;
    public Steps steps;

    /**
     * The step images of a category, in order, and its thumbnail.
     */
    public static class Steps {
        public String thumb_image;
        /**
         * File names only. StepsPagerAdapter puts the server address and both folder names before
         * each.
         */
        public ArrayList<String> images;
    }
}
