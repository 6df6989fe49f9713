/*
 * Stand-in for the ad SDK's banner set-up (not served by any registry): it does nothing.
 */
package com.leying.outban;

import android.content.Context;

public class BaetMan {

    public static BaetMan getInstance(Context context, String appKey, String channel) {
        return new BaetMan();
    }
}
