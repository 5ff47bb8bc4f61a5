/*
 * Drives RewardAdActivity as Unity would, checking its runtime-permission handling and the
 * rewarded-video flow. Each test sets a fresh activity in UnityPlayer.currentActivity and grants
 * permissions through Robolectric's application shadow. It reads two outputs: the toasts shown,
 * and the Unity messages, which UnitySendMessage logs as Object.Method(argument). The video's
 * loadAD reports onADLoad and onVideoCached, or onError with code 4001 when an id is empty. Its
 * showAD plays onADShow, onADExpose, onVideoComplete, onReward and onADClose at once, so readiness
 * and message order are checked without waiting.
 */
package com.elrevio.suremorelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RewardAdActivityTest {
    private Activity activity;
    /**
     * A fresh instance per test, so the object name, the toast switch and any loaded video never
     * carry over between tests.
     */
    private final RewardAdActivity reward = new RewardAdActivity();

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private void grant(String... permissions) {
        // Grants go to the application, which is where Robolectric's permission checks for the
        // activity look.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private List<String> unityMessages() {
        // Keeps only the text of each log line under UnityPlayer's tag, in the order the messages
        // were sent.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(item -> item.msg)
                .collect(Collectors.toList());
    }

    @Test
    public void applyPermissionsRequestsAllWhenOneIsMissing() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Two of the three permissions are granted, yet the request lists all three in
        // allpermissions order with request code 1, not only the missing location permission.
        reward.applyPermissions();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }

    @Test
    public void applyPermissionsRequestsNothingWhenAllAreGranted() {
        grant(reward.allpermissions);
        reward.applyPermissions();
        // No request at all is made when nothing is missing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void checkAllPermissionStateIsTrueOnlyWithAllThree() {
        reward.showOrHideToast(true);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // With phone state still denied the check fails, and the toast text, digit included, must
        // match exactly.
        assertFalse(reward.checkAllPermissionState());
        assertEquals("还有权限没有允许2", ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.READ_PHONE_STATE);
        // Granting the last permission is enough for the same instance to report true, so the
        // check reads the current grants on every call.
        assertTrue(reward.checkAllPermissionState());
        assertEquals("所有权限已经允许", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoEventsGoToNamedObjectWithoutToastsWhenOff() {
        // Messages go to the GameObject named here, Ads, and toasts are switched off.
        reward.setUnityObjName("Ads");
        reward.showOrHideToast(false);
        reward.InitReward("1234567890", "9876543210");
        // isReady follows the video's life: false before any load, true once loaded, and false
        // again after it has been shown.
        assertFalse(reward.isReady());
        reward.loadReward();
        assertTrue(reward.isReady());
        reward.ShowReward();
        assertFalse(reward.isReady());
        // The first two messages come from loadReward and the other five from one ShowReward, in
        // the order the video reports them, each with an empty argument.
        assertEquals(Arrays.asList("Ads.OnADLoad()", "Ads.OnVideoCached()", "Ads.OnADShow()",
                "Ads.OnADExpose()", "Ads.OnVideoComplete()", "Ads.OnReward()", "Ads.OnADClose()"),
                unityMessages());
        // With toasts off, no event shows one, not even the load.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void showRewardBeforeLoadOrAfterShowShowsToastOnly() {
        reward.showOrHideToast(true);
        // Showing before InitReward gives the same toast as showing a video that has already been
        // played.
        reward.ShowReward();
        assertEquals("成功加载广告后再进行广告展示！", ShadowToast.getTextOfLatestToast());
        reward.InitReward("1234567890", "9876543210");
        reward.loadReward();
        reward.ShowReward();
        reward.ShowReward();
        assertEquals("成功加载广告后再进行广告展示！", ShadowToast.getTextOfLatestToast());
        // No object name is set here, so messages go to the default GDT. The second show after a
        // played video only repeats the toast, which leaves one OnADShow in all.
        assertEquals(1, unityMessages().stream().filter("GDT.OnADShow()"::equals).count());
    }

    @Test
    public void closingBeforeTheRewardLeavesNotReady() {
        reward.InitReward("1234567890", "9876543210");
        reward.loadReward();
        // The SDK's events when the player closes the video before the reward.
        reward.onADShow();
        reward.onADClose();
        assertFalse(reward.isReady());
    }

    @Test
    public void showRewardWithinASecondOfExpiryShowsToastOnly() {
        reward.showOrHideToast(true);
        reward.InitReward("1234567890", "9876543210");
        reward.loadReward();
        // The stand-in's video stays valid for 30 minutes after the load.
        SystemClock.sleep(Duration.ofMinutes(30).minusSeconds(1).toMillis());
        reward.ShowReward();
        assertEquals("激励视频广告已过期，请再次请求广告后进行广告展示！", ShadowToast.getTextOfLatestToast());
        // The refusal comes before showAD, so no show message reaches Unity.
        assertFalse(unityMessages().contains("GDT.OnADShow()"));
    }

    @Test
    public void loadErrorSendsOnErrorAndIsNotReady() {
        reward.showOrHideToast(true);
        // An empty placement id makes loadAD report onError. That sends only OnError to Unity,
        // leaves nothing ready, and puts the code and message in the toast after this prefix.
        reward.InitReward("1234567890", "");
        reward.loadReward();
        assertFalse(reward.isReady());
        assertEquals(Arrays.asList("GDT.OnError()"), unityMessages());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onError, error code: "));
    }
}
