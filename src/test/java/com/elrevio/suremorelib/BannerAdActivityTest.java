/*
 * Checks BannerAdActivity against the GDT banner view and Robolectric's window manager. Each test
 * gives the plug-in a fresh game activity through UnityPlayer.currentActivity and drives it as
 * Unity would. It then reads back the windows added, their layout parameters and the toasts shown.
 * The view's loadAD reports onADReceive then onADExposure when both ids are set, and onNoAD with
 * code 4001 when one is empty. When a refresh period is set, loadAD also reschedules itself on the
 * main looper, which the timing tests advance by idling that looper.
 */
package com.elrevio.suremorelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BannerAdActivityTest {
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test method, so every test starts with a banner
     * holder that has loaded nothing.
     */
    private final BannerAdActivity banner = new BannerAdActivity();

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner windows checked below are found through this activity's window manager, so it
        // must be in place before any call into the plug-in.
        UnityPlayer.currentActivity = activity;
    }

    private List<View> windows() {
        // Robolectric records every view added through this activity's window manager, so being in
        // this list means the view is on screen as its own window.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void loadBannerAddsScreenWideStripAtBottom() {
        banner.loadBanner("1234567890", "9876543210");
        UnifiedBannerView first = banner.bannerView;
        assertTrue(windows().contains(first));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) first.getLayoutParams();
        // A 360dp-wide screen at xxhdpi's density of 3 is 1080 pixels, so the strip spans the full
        // width.
        assertEquals(1080, params.width);
        assertEquals(169, params.height);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params.type);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        int notModalNotFocusable = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Masking checks that both flags are set while letting any other flags pass. Touches
        // outside the strip go on to the game, and the banner never takes key focus.
        assertEquals(notModalNotFocusable, params.flags & notModalNotFocusable);
        assertTrue(ShadowToast.showedToast("横幅广告加载成功"));
        assertTrue(ShadowToast.showedToast("横幅广告曝光"));
        // The latest toast is the plug-in's own load notice, so the test expects it after the two
        // toasts raised by the view's load events.
        assertEquals("加载横幅", ShadowToast.getTextOfLatestToast());

        // A second load must take the first view off the window manager and put the new one in its
        // place, so banners never stack.
        banner.loadBanner("1234567890", "9876543210");
        assertFalse(windows().contains(first));
        assertTrue(windows().contains(banner.bannerView));
    }

    @Test
    public void bannerRefreshesEveryThirtySeconds() {
        banner.loadBanner("1234567890", "9876543210");
        int shown = ShadowToast.shownToastCount();
        // Idling 30 seconds runs the refresh that the view's loadAD posted once, and that reload
        // raises one receive toast and one exposure toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shown + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void bannerEventsShowTheirToasts() {
        // An empty placement id makes the view's loadAD call onNoAD with code 4001, and the
        // plug-in puts that code and message into the toast.
        banner.loadBanner("1234567890", "");
        assertTrue(ShadowToast.showedToast(
                "onNoAD, error code: 4001, error msg: app id or placement id is empty"));
        // The view's click listener forwards to onADClicked, so a programmatic click acts as the
        // player's tap.
        banner.bannerView.performClick();
        assertEquals("横幅广告点击", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showBannerAdRequestsAndDestroyStops() {
        // Destroying before any banner has been loaded must not throw.
        banner.destoryBannerAd();
        banner.loadBanner("1234567890", "9876543210");
        banner.showBannerAd();
        // showBannerAd must request a fresh ad, which the exposure toast shows.
        assertEquals("横幅广告曝光", ShadowToast.getTextOfLatestToast());
        UnifiedBannerView destroyed = banner.bannerView;
        banner.destoryBannerAd();
        // Destroy takes the view off screen and cancels its queued refresh, so the 30 idle seconds
        // below show no toast.
        assertFalse(windows().contains(destroyed));
        int shown = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shown, ShadowToast.shownToastCount());
        // A load after destroy must build and add a new view.
        banner.loadBanner("1234567890", "9876543210");
        assertTrue(windows().contains(banner.bannerView));
    }

    @Test
    public void getWindowManagerAddsWrapContentOverlay() {
        // The view is built outside loadBanner so that getWindowManager can be tested on its own,
        // with the banner holder as its listener.
        UnifiedBannerView view = new UnifiedBannerView(activity, "1234567890", "9876543210", banner,
                new HashMap<>());
        // getWindowManager adds the view sized to its content and returns the manager holding it,
        // which the caller needs in order to remove the view later.
        WindowManager manager = banner.getWindowManager(view);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertTrue(windows().contains(view));
        manager.removeView(view);
        assertFalse(windows().contains(view));
    }
}
