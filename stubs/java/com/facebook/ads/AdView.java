/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
 * this app calls. See README, "Stand-ins".
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/** A banner: a loaded request shows a blank grey block of the requested height. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the real Audience Network banner, this stub makes no request and never uses the
     * placement id; the outcome depends only on AdSettings.failRequests.
     */
    @Override
    public void loadAd() {
        AdSettings.deliver(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                View blank = new View(getContext());
                blank.setBackgroundColor(Color.LTGRAY);
                int height = (int) (adSize.getHeight() * getResources().getDisplayMetrics().density);
                removeAllViews();
                addView(blank, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
