/*
 * Checks three of SLib's entry points that Unity scripts call: the toast helper, including a call
 * from a thread with no looper, integer addition, and sending a message to a Unity GameObject,
 * which is read back from the log under UnityPlayer's tag.
 */
package com.elrevio.suremorelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SLibTest {
    private final SLib slib = new SLib();

    @Before
    public void startGame() {
        // Each test starts with a live activity in UnityPlayer.currentActivity, as the game would
        // provide.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showToastShowsShortToast() throws InterruptedException {
        assertTrue(slib.showToast("你好"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // Unity calls from its own thread, which has no looper.
        boolean[] returned = new boolean[1];
        // A one-element array lets the lambda hand its result back to this thread.
        Thread unityThread = new Thread(() -> returned[0] = slib.showToast("再见"));
        unityThread.start();
        unityThread.join();
        // The toast from the other thread appears only once the main looper runs the work queued
        // on it, so it is checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(returned[0]);
        assertEquals("再见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSums() {
        assertEquals(5, slib.Add(2, 3));
    }

    @Test
    public void callUnityDeliversMessage() {
        assertTrue(slib.callUnity("GDT", "OnReward", "x"));
        // The logged text is GameObject.method(argument), as UnitySendMessage writes it.
        assertEquals("GDT.OnReward(x)", ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
    }
}
