package com.elrevio.suremorelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showToastShowsShortToast() {
        assertTrue(slib.showToast("你好"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void addSums() {
        assertEquals(5, slib.Add(2, 3));
    }

    @Test
    public void callUnityDeliversMessage() {
        assertTrue(slib.callUnity("GDT", "OnReward", "x"));
        assertEquals("GDT.OnReward(x)", ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
    }
}
