/*
 * Stand-in for the GDT ad SDK's rewarded video. No ad service is reached: a load succeeds when
 * both ids are given and stays valid for 30 minutes on SystemClock.elapsedRealtime's clock, and a
 * show plays the video through to its end at once. This file stays out of the plug-in's jar.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Map<String, Object> exts = new HashMap<>();
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** The tag would go with the ad request; no request leaves this stand-in. */
    public void setTag(Map<String, String> tag) {
    }

    public void loadAD() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            listener.onError(new AdError(4001, "app id or placement id is empty"));
            return;
        }
        shown = false;
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
        listener.onADLoad();
        listener.onVideoCached();
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        listener.onReward();
        listener.onADClose();
    }

    public Map<String, Object> getExts() {
        return exts;
    }
}
