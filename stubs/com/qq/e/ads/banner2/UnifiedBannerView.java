/*
 * Stand-in for the GDT ad SDK's banner view. No ad service is reached: the view is a solid
 * placeholder with the word AD, a load succeeds when both ids are given, and a click is reported
 * to the listener. This file stays out of the plug-in's jar.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class UnifiedBannerView extends TextView {
    private final String appId;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Map<String, Object> ext = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAD;
    private int refreshSeconds;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId,
                             UnifiedBannerADListener listener, Map<String, String> extras) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        setText("AD");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 90, 160));
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> listener.onADClicked());
    }

    /** Loads a new ad every given number of seconds after each load. */
    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void loadAD() {
        if (destroyed) {
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            listener.onNoAD(new AdError(4001, "app id or placement id is empty"));
            return;
        }
        listener.onADReceive();
        listener.onADExposure();
        handler.removeCallbacks(refresh);
        if (refreshSeconds > 0) {
            handler.postDelayed(refresh, refreshSeconds * 1000L);
        }
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refresh);
    }
}
