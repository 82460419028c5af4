// Stand-in for the ad service's banner view: nothing goes on the network. Once loadAd is called it
// shows the banner's place as one plain solid block of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * This stub ignores the id, while the real loadAd throws without one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(mAdSize.width * density));
        setMinimumHeight(Math.round(mAdSize.height * density));
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
