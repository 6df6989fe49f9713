/*
 * Stand-in for the ad SDK's interstitial (not served by any registry): it shows no ads.
 */
package com.leying.advert;

import android.app.Activity;
import android.content.Context;

public class TestMan {

    public static TestMan getInstance(Context context, String appKey, String channel, int type) {
        return new TestMan();
    }

    public void show(Activity activity) {
    }
}
