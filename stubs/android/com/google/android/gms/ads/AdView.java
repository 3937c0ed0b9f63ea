// Stand-in for Google's AdMob SDK: a banner that serves a blank placeholder ad, with no network. A
// load reports to the listener on the main looper, as the SDK does; an ad unit id that isn't one
// fails to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    /**
     * This default lets loadAd run without setAdSize; the AdMob SDK throws IllegalStateException
     * when the size or ad unit id is unset.
     */
    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** Measures to the loaded ad's height (none before a load) and the width it is given, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean valid = AdRequest.isValidAdUnit(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    setBackgroundColor(Color.LTGRAY);
                    setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                    if (listener != null) listener.onAdLoaded();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
