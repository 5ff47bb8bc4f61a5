/*
 * Runs the plug-in the way a Unity game would and prints what happens, in one pass. It first calls
 * the toast and addition methods on SLib, then the permission check, request and grant, then the
 * rewarded-video load and show, then the banner load, show and destroy. After each call, report
 * prints the return value and only the toasts and Unity messages added since the previous report,
 * using the two counters as positions in Robolectric's lists. Ids come from system properties so a
 * run can pass other values. The window count is printed after the banner load and again after
 * destroy.
 */
package com.elrevio.suremorelib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The example host: does Unity's part and no more. It starts a plain Activity as the game's,
 * sets UnityPlayer.currentActivity to it and calls the plug-in as a C# script would through
 * AndroidJavaObject, printing each return, each toast and each UnitySendMessage. It is no test:
 * the normal test run leaves it out. Start it with
 * {@code mvn -q test -Dtest=UnityHostExample -DappId=1234567890 -DposId=9876543210}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity activity;
    /**
     * Number of toasts already printed; report starts from this index so each toast is printed
     * once.
     */
    private int toastsSeen;
    /**
     * The same marker for log lines under UnityPlayer's tag.
     */
    private int messagesSeen;

    @Test
    public void run() {
        // Both ids fall back to the test values when no -D property is given.
        String appId = System.getProperty("appId", "1234567890");
        String posId = System.getProperty("posId", "9876543210");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        SLib slib = new SLib();
        report("SLib.showToast(\"你好\")", slib.showToast("你好"));
        report("SLib.Add(2, 3)", slib.Add(2, 3));

        RewardAdActivity reward = new RewardAdActivity();
        reward.setUnityObjName("GDT");
        reward.showOrHideToast(true);
        // Nothing is granted in a fresh Robolectric app, so this first check returns false.
        report("RewardAdActivity.checkAllPermissionState()", reward.checkAllPermissionState());
        reward.applyPermissions();
        System.out.println("RewardAdActivity.applyPermissions() requested "
                + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Robolectric does not answer the request, so the grant is done by hand to play the
        // player's consent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        System.out.println("(the player taps Allow)");
        report("RewardAdActivity.checkAllPermissionState()", reward.checkAllPermissionState());
        reward.InitReward(appId, posId);
        // A null result prints the call alone, for methods that return nothing; the lines after it
        // are the events the call caused.
        report("RewardAdActivity.InitReward(\"" + appId + "\", \"" + posId + "\")", null);
        reward.loadReward();
        report("RewardAdActivity.loadReward()", null);
        report("RewardAdActivity.isReady()", reward.isReady());
        reward.ShowReward();
        report("RewardAdActivity.ShowReward()", null);
        report("RewardAdActivity.isReady()", reward.isReady());

        BannerAdActivity banner = new BannerAdActivity();
        banner.loadBanner(appId, posId);
        report("BannerAdActivity.loadBanner(\"" + appId + "\", \"" + posId + "\")", null);
        // The window count and the banner's pixel size show the strip that loadBanner added.
        System.out.println("  windows: " + ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size()
                + ", banner " + banner.bannerView.getLayoutParams().width + " x "
                + banner.bannerView.getLayoutParams().height);
        banner.showBannerAd();
        report("BannerAdActivity.showBannerAd()", null);
        banner.destoryBannerAd();
        report("BannerAdActivity.destoryBannerAd()", null);
        // Printed again after destroy, to show the banner's window gone.
        System.out.println("  windows: " + ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size());
    }

    /** Prints what the call returned, then the toasts and Unity messages that it caused. */
    private void report(String call, Object result) {
        System.out.println(call + (result == null ? "" : " returned " + result));
        // Robolectric keeps every toast shown in the application, oldest first, so the slice from
        // toastsSeen holds only this call's toasts.
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (Toast toast : toasts.subList(toastsSeen, toasts.size())) {
            // The shadow's text field is read by reflection to get what the toast showed.
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        // Moving the marker to the end keeps the next report from printing these toasts again.
        toastsSeen = toasts.size();
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (ShadowLog.LogItem message : messages.subList(messagesSeen, messages.size())) {
            System.out.println("  UnitySendMessage: " + message.msg);
        }
        messagesSeen = messages.size();
    }
}
