/*
 * Stand-in for the ad SDK's banner view (not served by any registry): an empty view that shows no
 * ads and takes no room.
 */
package com.leying.outban;

import android.content.Context;
import android.view.View;

public class BanView extends View {

    public BanView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
