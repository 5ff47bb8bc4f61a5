/*
 * Gives a Unity game a few small helpers: it finds and caches the Unity activity by reflection,
 * sends messages to Unity objects through UnitySendMessage, shows toasts on the UI thread, and
 * adds integers.
 */
package com.elrevio.suremorelib;

import android.app.Activity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SLib {
    private Activity _unityActivity;

    /**
     * Reads the static UnityPlayer.currentActivity once and caches it. A failed lookup returns
     * null and is retried on the next call.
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
     * Returns false when the Unity player class or its UnitySendMessage method cannot be reached
     * or the call throws. Returns true once the message has been handed to Unity.
     */
    boolean callUnity(String objectName, String callback, String arguments) {
        // call the unity function
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Method methodUS = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            methodUS.invoke(classtype, objectName, callback, arguments);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException ignored) {
            return false;
        }
        return true;
    }
    /**
     * Always returns true and uses a short toast, shown on the UI thread.
     */
    public boolean showToast(final String tip) {

        // The Unity activity must be resolvable, because the result of getActivity is used
        // directly. The toast is built inside the Runnable because Android toasts need a looper
        // thread, and the UI thread has one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    public int Add(int a,int b)
    {
        // Uses plain int arithmetic, so overflow wraps: Add(Integer.MAX_VALUE, 1) returns
        // Integer.MIN_VALUE.
        return a+b;
    }
}
