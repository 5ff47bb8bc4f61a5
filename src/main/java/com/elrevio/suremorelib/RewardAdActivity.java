/*
 * Runs a rewarded video ad from the com.qq.e SDK for a Unity game and reports each listener
 * callback back to Unity. InitReward creates the RewardVideoAD with this object as listener and
 * resets the load flags, and loadReward requests an ad. ShowReward plays the ad only if it has
 * loaded, has not been shown yet and is more than a second from expiry. The SDK callbacks update
 * adLoaded and isLoadReward and show toasts only when isShowToast is set. Each callback also sends
 * a matching message, such as OnReward, to the Unity object named by unityObjName. Separately, the
 * class checks and requests the storage, phone-state and location permissions.
 */
package com.elrevio.suremorelib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RewardAdActivity implements RewardVideoADListener {
    private static final String TAG = "RewardAdActivity";
    private RewardVideoAD rewardVideoAD;
    /**
     * Set by onADLoad and cleared by InitReward and onADClose. ShowReward refuses to play while it
     * is false.
     */
    private boolean adLoaded;
    private boolean videoCached;

    /**
     * Name of the Unity GameObject that receives the callback messages. It can be changed with
     * setUnityObjName.
     */
    String unityObjName = "GDT";
    /**
     * These permissions are checked and requested together. checkAllPermissionState compares its
     * count of granted entries against this array's length, 3.
     */
    String [] allpermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Gates every toast in this class. Events are still sent to Unity when it is false.
     */
    boolean isShowToast;
    /**
     * Set by onVideoCached and cleared by onReward, onADClose or onError.
     */
    boolean isLoadReward = false;
    /**
     * Number of granted permissions. checkAllPermissionState resets and recounts it, while
     * applyPermissions only adds to it.
     */
    int applyCount = 0;
    private Activity _unityActivity;

    /**
     * Same lazy reflective lookup of UnityPlayer.currentActivity: the activity is cached once
     * found, and a failed lookup returns null and is retried on the next call.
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


    /**
     * 动态请求权限
     */
    public void applyPermissions() {
        // Runtime permissions exist only from Android 6.0 (API 23). Below that, permissions are
        // granted at install time and nothing is requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean missingPermission = false;
            for (int i = 0; i < allpermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), allpermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    missingPermission = true;
                } else {
                    applyCount++;
                }
            }
            if (missingPermission) {
                // One request covers the whole array, including entries already granted, with
                // request code 1. The user's answer goes to the activity's
                // onRequestPermissionsResult, not to this class.
                ActivityCompat.requestPermissions(getActivity(), allpermissions, 1);
            }
        }
    }

    /**
     * 检查权限申请权限
     *
     * @return true : 所有权限都允许使用
     */
    public boolean checkAllPermissionState() {
        // Starts from zero so repeated checks do not accumulate. With all three permissions
        // granted, applyCount reaches 3 and true is returned; with two granted, the toast appends
        // 2 and false is returned.
        applyCount = 0;
        for (int i = 0; i < allpermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), allpermissions[i]) == PackageManager.PERMISSION_GRANTED) {
                applyCount++;
            }
        }
        if (applyCount == allpermissions.length) {
            if (isShowToast)
                Toast.makeText(getActivity(), "所有权限已经允许", Toast.LENGTH_LONG).show();
            return true;
        } else {
            if (isShowToast)
                Toast.makeText(getActivity(), "还有权限没有允许" + applyCount, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public void setUnityObjName(String unityobjname) {
        unityObjName = unityobjname;
    }

    public void showOrHideToast(boolean _isshowtoast) {
        isShowToast = _isshowtoast;
    }

    public void InitReward(String AppId, String PosId) {
        // Must run before loadReward, because loadReward uses rewardVideoAD. Calling it again
        // replaces the ad object and clears the load state. The extras map is attached as the ad's
        // tag.
        rewardVideoAD = new RewardVideoAD(getActivity(), AppId, PosId, this);
        final Map<String, String> extras = new HashMap<String, String>();
        extras.put("RewardVideoAD_tag_1", "RewardVideoAD_value_1");
        extras.put("RewardVideoAD_tag_2", "RewardVideoAD_value_2");
        rewardVideoAD.setTag(extras);
        adLoaded = false;
        videoCached = false;
    }

    public void loadReward() {
        // The outcome arrives through onADLoad and onVideoCached, or through onError.
        rewardVideoAD.loadAD();
    }

    public void ShowReward() {
        // adLoaded is checked first, so calling this before InitReward takes the toast branch and
        // never touches the ad object.
        if (!adLoaded || rewardVideoAD == null) {
            if (isShowToast)
                Toast.makeText(getActivity(), "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG).show();
            return;
        }
        if (rewardVideoAD.hasShown()) {
            if (isShowToast)
                Toast.makeText(getActivity(), "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
            return;
        }
        // At least one second of validity must remain. With an expiry timestamp of 50000 and
        // elapsedRealtime at 49200, the test 49200 < 49000 fails and the expired branch runs. The
        // comparison reads the expiry in milliseconds since boot.
        long delta = 1000;
        //有效期的时间
        if (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - delta) {
            rewardVideoAD.showAD();
        } else {
            if (isShowToast)
                Toast.makeText(getActivity(), "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True from onVideoCached until onReward, onADClose or onError.
     */
    public boolean isReady() {
        return isLoadReward;
    }

    @Override
    public void onADLoad() {
        // Makes the ad playable for ShowReward; isReady stays false until onVideoCached.
        adLoaded = true;
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频加载成功！", Toast.LENGTH_LONG).show();
        callUnity(unityObjName, "OnADLoad", "");
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
        if (isShowToast)
            Toast.makeText(getActivity(), "视频素材缓存成功！", Toast.LENGTH_LONG).show();
        isLoadReward = true;
        callUnity(unityObjName, "OnVideoCached", "");
    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow");
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频广告页面展示！", Toast.LENGTH_LONG).show();
        callUnity(unityObjName, "OnADShow", "");
    }

    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频广告曝光！", Toast.LENGTH_LONG).show();
        callUnity(unityObjName, "OnADExpose", "");
    }

    @Override
    public void onReward() {
        Log.i(TAG, "onReward");
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频触发激励！", Toast.LENGTH_LONG).show();
        // Clearing the flag here makes isReady false as soon as the reward is granted, before the
        // ad is closed.
        isLoadReward = false;
        callUnity(unityObjName, "OnReward", "");
    }

    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick clickUrl: " + rewardVideoAD.getExts().get("clickUrl"));
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频广告被点击！", Toast.LENGTH_LONG).show();
        callUnity(unityObjName, "OnADClick", "");
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频播放完毕！", Toast.LENGTH_LONG).show();
        callUnity(unityObjName, "OnVideoComplete", "");
    }

    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose");
        if (isShowToast)
            Toast.makeText(getActivity(), "激励视频广告被关闭！", Toast.LENGTH_LONG).show();
        // A closed ad leaves adLoaded false, so another loadReward and onADLoad are needed before
        // ShowReward will play again.
        adLoaded = false;
        videoCached = false;
        isLoadReward = false;
        callUnity(unityObjName, "OnADClose", "");
    }

    @Override
    public void onError(AdError error) {
        // The Unity message carries no error details; the code and message reach only the optional
        // toast.
        String str = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        if (isShowToast)
            Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
        isLoadReward = false;
        callUnity(unityObjName, "OnError", "");
    }

    /**
     * Sends the event to Unity by calling the static UnitySendMessage through reflection. Failures
     * are ignored, so the callbacks never throw because of it.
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
