/*
 * TextView that applies the app's regular typeface from each constructor, except in the layout
 * editor preview.
 */
package com.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;

public class CTextView extends TextView {

    public CTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public CTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public void applyTypeface() {
        if (!isInEditMode()) {
            // If fetching or setting the typeface throws, the exception is dropped and the view
            // keeps the typeface it inherited.
            try {
                setTypeface(AppUtils.getRegularTypeface(getContext()));
            } catch (Exception e) {

            }
        }
    }
}
