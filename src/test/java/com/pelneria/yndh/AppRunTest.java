package com.pelneria.yndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.DataStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command: launches the app as its host does and prints what a user would see. It is also
 * the test of jobs 1-5.
 */
public class AppRunTest extends GameTestBase {

    @Test
    public void appStartsAndShowsTheGame() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YndhApplication);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        launch();
        View splash = activity.findViewById(R.id.logo_gif);
        assertNotNull(splash);
        System.out.println("splash shown: " + (splash.isShown() ? "yes" : "no"));
        DataStore store = DataStore.getInstance();
        assertTrue(store.getBoolean("isSDKInited"));

        gameCall("displayGameUI", "{}");
        answerPermissions(30000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(activity.findViewById(R.id.logo_gif));
        System.out.println("splash removed");

        JSONObject granted = result("onPermsGranted");
        assertEquals(0, granted.getIntValue("code"));
        for (JSONObject script : scripts()) {
            System.out.println("engine <- " + script.toJSONString());
        }
    }
}
