// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (an ad service).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
