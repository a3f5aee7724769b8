/*
 * TextView that sets the app's medium typeface from every constructor, so views inflated from
 * layouts and views built in code get the same font; the layout editor preview keeps the default
 * typeface.
 */
package com.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvavex.photosuit.util.AppUtils;

public class CBTextView extends TextView {

    public CBTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public CBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public CBTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public void applyTypeface() {
        if (!isInEditMode()) {
            setTypeface(AppUtils.getMediumTypeface(getContext()));
        }
    }
}
