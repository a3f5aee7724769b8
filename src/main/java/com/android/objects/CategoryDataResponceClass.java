/*
 * Plain public fields whose names must match the response's JSON keys: statuscode, then
 * categoryMainInfoClass holding the list categoryInfoClasses.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The server's list of how-to-draw categories.
 */
public class CategoryDataResponceClass {
    public int statuscode;
    public CategoryMainInfoClass categoryMainInfoClass;

    public static class CategoryMainInfoClass {
        public ArrayList<CategoryInfoClass> categoryInfoClasses;
    }
}
