/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
 * this app calls. See README, "Stand-ins".
 */
package com.facebook.ads;

/** Any ad that reports to a listener. */
public interface Ad {
    void loadAd();

    void destroy();
}
