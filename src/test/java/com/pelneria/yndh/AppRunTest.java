/*
 * Launches the app's launcher activity under Robolectric and checks what the game and the SDK see.
 * This covers the splash view, the startup permission request, the scripts sent back to the
 * engine, and the values the application and launcher put in DataStore. Every test starts from a
 * fresh launch, and GameTestBase clears the SDK's statics after each one, so the tests do not
 * depend on their order. Splash timing is measured on the main looper's virtual clock with
 * idleFor, so the seconds below are simulated seconds, not wall time.
 */
package com.pelneria.yndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.proxy.bridge.ActivityBase;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.model.DeviceInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The start command: launches the app as its host does and prints what a user would see.
 */
public class AppRunTest extends GameTestBase {

    @Test
    public void appStartsAndShowsTheGame() throws Exception {
        // Robolectric builds the application named in the manifest before the test body runs, so
        // this prints the class the host would start.
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // launch runs create through resume and drains posted work, so the splash is already on
        // screen before any game call.
        launch();
        assertNotNull(activity.findViewById(R.id.logo_gif));
        System.out.println("splash shown: " + activity.findViewById(R.id.logo_gif).isShown());

        // displayGameUI is what sends the startup permission request. answerPermissions fails
        // unless the last request has code 30000.
        gameCall("displayGameUI", "{}");
        answerPermissions(30000, true);
        // Two simulated seconds cover the 1500 ms minimum splash time checked in
        // launcherStartsSdkModulesAndComponents, so the logo view is gone afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(R.id.logo_gif));
        System.out.println("splash removed");

        // result waits up to ten seconds for the first onPermsGranted script. Its msg is an object
        // that carries the package name and channel id.
        JSONObject granted = result("onPermsGranted");
        assertEquals(0, granted.getIntValue("code"));
        assertEquals("com.pelneria.yndh", granted.getJSONObject("msg").getString("packageName"));
        assertEquals(1, granted.getJSONObject("msg").getIntValue("channelId"));
        // The grant path also stores a DeviceInfo under deviceInfo.
        assertTrue(DataStore.getInstance().get("deviceInfo") instanceof DeviceInfo);
        // Prints every script the engine received, parsed back from the bridge log.
        for (JSONObject script : scripts()) {
            System.out.println("engine <- " + script.toJSONString());
        }
    }

    @Test
    public void applicationSetsUpTheSdk() throws Exception {
        // Nothing is launched here. The application's own startup has already filled sdkTag and
        // set the vivo SDK's appId by the time the test runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof YndhApplication);
        JSONObject tag = (JSONObject) DataStore.getInstance().get("sdkTag");
        assertEquals("vivo", tag.getString("name"));
        assertEquals("1.0.0", tag.getString("version"));
        // The manifest's "appid=100000001" reaches the vivo SDK without its prefix.
        assertEquals("100000001", getStatic(VivoUnionSDK.class, "appId"));
    }

    @Test
    public void foregroundAndBackgroundReachTheGame() {
        // Granting the startup permissions first leaves the activity fully ready, so only the
        // lifecycle moves below produce onEnterGround scripts.
        launchReady(true);
        // Pause then stop counts as going to the background, and start then resume as coming back.
        // Idling after each step delivers the scripts in that order, so index 0 is background and
        // index 1 is foreground.
        controller.pause().stop();
        idle();
        controller.start().resume();
        idle();
        assertEquals("background", results("onEnterGround").get(0).getString("msg"));
        assertEquals("foreground", results("onEnterGround").get(1).getString("msg"));
    }

    @Test
    public void launcherStartsSdkModulesAndComponents() throws Exception {
        launch();
        DataStore store = DataStore.getInstance();
        // isSdkInited answers through gameCall's return value, not through a script.
        assertEquals("true", gameCall("isSdkInited", "{}"));
        // Each module flag is stored as a boolean. The module name is passed as the assertion
        // message so a failure names the flag that is missing.
        for (String module : new String[]{"WeiXinLogin", "WeiXinPay", "WeiXinShare"}) {
            assertTrue(module, store.getBoolean(module));
        }
        assertEquals("1.0.0", store.get("versionName"));
        assertEquals("com.pelneria.yndh", store.get("packageName"));
        assertTrue(store.get("deviceInfo") instanceof DeviceInfo);
        // The 0 is boxed to an Integer for assertEquals(Object, Object), so the stored value must
        // be an Integer; a Long 0 would not be equal.
        assertEquals(0, store.get("notchHeight"));
        assertEquals("wx0000000000000000", store.get("weixin_appId"));
        // The splash stays at least the GIF's length (500 ms) plus one second.
        assertEquals(1500, getStatic(ActivityBase.class, "minSplashTime"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        launch();
        // A new intent, an activity result and a full pause, stop, destroy each pass through the
        // core's reflective lifecycle and extra-method dispatch to JalverenSDKImpl.
        controller.newIntent(new Intent());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();
        // All messages under the tag are joined one per line and used as the assertion message, so
        // a failure prints the whole log.
        String calls = logs("JalverenCore");
        assertFalse(calls, calls.contains("failed to invokeLifecycleMethod: className=com.jalveren.sdk.impl.JalverenSDKImpl"));
        assertFalse(calls, calls.contains("failed to invokeExtraMethod: className=com.jalveren.sdk.impl.JalverenSDKImpl"));
        // The SDK implementation logs this message when it forwards onCreate to the vivo SDK.
        assertTrue(logs("JalverenSDKImpl").contains("vivo sdk onCreate"));
    }

    @Test
    public void splashWaitsForMaximumTimeOrForcedPermissions() {
        // displayGameUI is never sent and no permission is answered, so the splash can only end by
        // timing out.
        launch();
        // After nine simulated seconds the logo view still exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNotNull(activity.findViewById(R.id.logo_gif));
        // At the maximum time it still waits out the rest of the minimum time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // By twelve seconds in total it is gone, which places the timed end after 9 s and no later
        // than 12 s.
        assertNull(activity.findViewById(R.id.logo_gif));
    }

    @Test
    public void forcedStartKeepsTheSplashUntilGranted() {
        // Refused: the forced explanation can't be cancelled, and the splash outlasts the maximum time.
        launchForcedAndAnswer(false);
        // The latest alert dialog is the explanation shown after the refusal.
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explain.isShowing());
        assertEquals(activity.getString(R.string.app_permission_force_set_hint), shadowOf(explain).getMessage().toString());
        assertFalse(shadowOf(explain).isCancelable());
        // Twelve seconds have passed, past the point where an unforced splash times out, yet the
        // splash remains because permissions were refused.
        assertNotNull(activity.findViewById(R.id.logo_gif));

        // Granted in Android's dialog on a new start: the splash goes at the maximum time.
        launchForcedAndAnswer(true);
        // DataStore was not reset between the two starts because resetProcess runs only after the
        // test. The flag here therefore comes from the second, granted start.
        assertTrue(DataStore.getInstance().getBoolean("isAllPermsGranted"));
        assertNull(activity.findViewById(R.id.logo_gif));
        // ShadowLog keeps the first start's scripts for the whole test, so the count covers both
        // starts, one script each.
        assertEquals(2, results("onPermsGranted").size());
    }

    /** Starts with enableForcePerms(), sends displayGameUI, answers the startup request, waits 12 s. */
    private void launchForcedAndAnswer(boolean grant) {
        // The activity is built without setup so enableForcePerms is called on the instance before
        // create runs.
        controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().enableForcePerms();
        activity = controller.setup().get();
        idle();
        gameCall("displayGameUI", "{}");
        // A forced start asks with request code 40000 instead of the usual 30000.
        answerPermissions(40000, grant);
        // Twelve simulated seconds reach past the maximum splash time seen in
        // splashWaitsForMaximumTimeOrForcedPermissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    @Test
    public void grantedPermissionsAreAnsweredAtOnce() {
        // All startup permissions are granted before launch, so the start check finds them held
        // and makes no request, as the next assertion shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP_PERMISSIONS);
        launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(DataStore.getInstance().getBoolean("isAllPermsGranted"));
        // Turning on forced mode after the start does not trigger a new request, and the splash
        // still ends within two seconds of displayGameUI.
        activity.enableForcePerms();
        gameCall("displayGameUI", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(R.id.logo_gif));
    }
}
