/*
 * Places a banner ad from the com.qq.e SDK in its own window at the bottom of the Unity game's
 * screen and reacts to the banner's events. loadBanner stores the app and placement ids. getBanner
 * then removes any previous banner and builds a new UnifiedBannerView with this object as
 * listener. It adds the view through the WindowManager at full screen width with a 6.4:1 aspect,
 * then starts loading. bannerView and bannerContainer are the shared state that links creation,
 * reload and removal, and destoryBannerAd removes and destroys the current banner. The listener
 * callbacks log and show toasts, and callUnity can forward a message to a Unity object by
 * reflection.
 */
package com.elrevio.suremorelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BannerAdActivity implements UnifiedBannerADListener {
    private static final String TAG = "BannerAdActivity";

    public String appId;
    public String posId;
    /**
     * Window manager the banner was added to. It is kept so the same instance can remove the view
     * later, and getBanner resets it when it replaces the banner.
     */
    WindowManager bannerContainer;
    UnifiedBannerView bannerView; // 横幅广告条


    private Activity _unityActivity;

    /**
     * Finds the Unity activity once by reading the static UnityPlayer.currentActivity field
     * through reflection, then caches it. If the class or field is missing, the exception is
     * swallowed and null is returned, so the lookup runs again on the next call.
     */
    Activity getActivity() {
        if (_unityActivity == null) {
            // Get the activity for unity runtime
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityfield = classtype.getDeclaredField("currentActivity");
                _unityActivity = (Activity) activityfield.get(classtype);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }

    public void destoryBannerAd() {
        // Does nothing when no banner exists, so it can be called repeatedly. Otherwise the view
        // is removed from its window and destroyed.
        if (bannerView != null)
            doCloseBanner();
    }

    public void loadBanner(String appId, String posId) {
        // The ids are stored in fields before getBanner runs because the banner constructor reads
        // them from there.
        this.appId = appId;
        this.posId = posId;
        getBanner();
    }

    void getBanner() {
        // A second load replaces the existing banner: its view leaves the window and is destroyed
        // before a new one is built.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerContainer = null;
            bannerView.destroy();
        }

        Map<String, String> details = new HashMap<>();
        details.put("tag_b1", "value_b1");
        details.put("tag_b2", "value_b2");
        bannerView = new UnifiedBannerView(getActivity(), appId, posId, this, details);
        bannerView.setRefresh(30); // (30s)
        bannerContainer = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Display d = bannerContainer.getDefaultDisplay();//为获取屏幕宽、高  
        Point p = new Point();
        d.getSize(p);
        int width = p.x;    // 屏幕宽度（像素）  
        // The height keeps a 6.4:1 ratio to the screen width, rounded to whole pixels. A 1080 px
        // wide screen gives 1080 / 6.4 = 168.75, so the banner is 169 px tall.
        WindowManager.LayoutParams wl =
                new WindowManager.LayoutParams(width, Math.round(width / 6.4f),
                        WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.RGBA_8888);
        // Touches outside the banner pass to the windows behind it, and the banner never takes key
        // focus, so the game underneath keeps its input.
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wl.alpha = 1f;
        wl.format = PixelFormat.RGBA_8888;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // Adding the view puts the banner window on screen. loadAD then requests the ad, and the
        // results are reported through the listener methods below.
        bannerContainer.addView(bannerView, wl);
        bannerView.loadAD();
        Toast.makeText(getActivity(), "加载横幅", Toast.LENGTH_LONG).show();
    }

    public void showBannerAd() {
        // Requests a new ad for the banner built by loadBanner, reusing the existing view and
        // window rather than creating new ones.
        bannerView.loadAD();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Display d = bannerContainer.getDefaultDisplay();//为获取屏幕宽、高  
        Point p = new Point();
        d.getSize(p);
        int width = p.x;    // 屏幕宽度（像素）  
        return new FrameLayout.LayoutParams(width, Math.round(width / 6.4f));
    }

    /**
     * Adds the given banner to the activity's window manager, sized to its content and anchored
     * bottom-centre with the same non-modal, non-focusable flags as getBanner. It returns that
     * manager so the caller can remove the view later.
     */
    public WindowManager getWindowManager(UnifiedBannerView bnBannerView) {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams wl =
                new WindowManager.LayoutParams();
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.alpha = 1f;
        wl.format = PixelFormat.RGBA_8888;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        windowManager.addView(bnBannerView, wl);
        return windowManager;
    }

    /**
     * 刷新广告条
     */
    private void doRefreshBanner() {
        bannerView.loadAD();
    }

    /**
     * 关闭广告条
     */
    private void doCloseBanner() {
        // destoryBannerAd calls this only after checking bannerView. Clearing the field afterwards
        // turns later destoryBannerAd calls into no-ops.
        bannerContainer.removeView(bannerView);
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    } 


    @Override
    public void onNoAD(AdError error) {
        // Puts the SDK error code and message into a long toast. Unlike RewardAdActivity, the
        // banner's toasts have no on/off switch.
        String str = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
        Toast.makeText(getActivity(), "横幅广告加载成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
        Toast.makeText(getActivity(), "横幅广告曝光", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
        Toast.makeText(getActivity(), "横幅广告关闭", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADClicked() {
        // The click URL comes from the banner's extension map when that map exists; otherwise an
        // empty string is logged.
        Log.i(TAG, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
        Toast.makeText(getActivity(), "横幅广告点击", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Sends a message to a named Unity object by calling the static UnityPlayer.UnitySendMessage
     * through reflection. Reflection failures are swallowed, so a missing Unity runtime does not
     * throw to the caller.
     */
    void callUnity(String objectName, String callback, String arguments) {
        // call the unity function
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Method methodUS = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            methodUS.invoke(classtype, objectName, callback, arguments);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException ignored) {
        }
    }
}
