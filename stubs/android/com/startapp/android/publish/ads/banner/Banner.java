// Stand-in for the StartApp SDK, which isn't served here: a banner view that layouts hold. It
// serves a blank placeholder ad, with no network, and reports it once it has a listener.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures to the loaded ad's height (none before a load) and the width it is given, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setBannerListener(final BannerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(Color.LTGRAY);
                setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
                listener.onReceiveAd(Banner.this);
            }
        });
    }
}
