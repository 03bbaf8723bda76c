/*
 * Robolectric tests that drive sign-in, exit, the modules left out of the build and the
 * account-center services through game calls. Each test queues canned server replies with serve,
 * starts the SDK with launchReady and issues gameCall. It then checks the answer from result,
 * whose index picks a later answer for the same action. Replies are used in request order, so
 * every call sequence must match its serve list. takeRequest hands back recorded requests oldest
 * first, including ones a test did not inspect.
 */
package com.pelneria.yndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.impl.ctrl.LoginCtrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Sign-in, exit, pay and the account-center calls.
 */
public class AccountTest extends GameTestBase {

    private static AlertDialog vivoDialog() {
        // Always the newest dialog, so it must be read after the gameCall that opens it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loginThroughVivoAndTheStrongAuthServer() throws Exception {
        // The first reply accepts the token for the first sign-in; the second, code 3, rejects the
        // next one.
        serve("{\"code\":0,\"data\":\"ok\"}", "{\"code\":3,\"data\":\"bad token\"}");
        launchReady(true);
        gameCall("login", "{}");
        ((EditText) shadowOf(vivoDialog()).getView()).setText("alice");
        vivoDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = result("login");
        // The expected id is a name-based UUID of the app id and the typed name joined by a colon,
        // with dashes removed, leaving 32 hex characters.
        String openId = UUID.nameUUIDFromBytes("100000001:alice".getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        assertEquals(0, login.getIntValue("code"));
        assertEquals(openId, login.getJSONObject("msg").getString("userId"));
        assertFalse(login.getJSONObject("msg").getString("access_token").isEmpty());

        // The verification request made by the first sign-in, checked for its host, its service
        // and the app id and openid it carried.
        RecordedRequest request = takeRequest();
        assertEquals("auth.server.example", request.getHeader("Host"));
        Map<String, String> form = form(request);
        assertEquals("vivoCheck", form.get("service"));
        JSONObject dataInfo = JSON.parseObject(form.get("dataInfo"));
        assertEquals("100000001", dataInfo.getString("appId"));
        assertEquals(openId, dataInfo.getString("openid"));

        // Answered by the code 3 reply, which reaches the game as code 1.
        gameCall("login", "{}");
        vivoDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, result("login", 1).getIntValue("code"));
        gameCall("login", "{}");
        vivoDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(-101, result("login", 2).getIntValue("code"));
        // A logout from the account side is reported to the game under the login action.
        LoginCtrl.getInstance().onVivoAccountLogout(0);
        assertEquals("vivo logout succ", result("login", 3).getString("msg"));
        // Both queued replies are spent, and this sign-in is answered as failed.
        gameCall("login", "{}");
        vivoDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("vivo login failed", result("login", 4).getString("msg"));
    }

    @Test
    public void logoutAndExit() {
        launchReady(true);
        gameCall("logout", "{}");
        assertEquals(0, result("logout").getIntValue("code"));
        gameCall("exit", "{}");
        vivoDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs pending main-looper work, so an exit answer posted later would already be
        // recorded before the empty check.
        idle();
        assertTrue(results("exit").isEmpty());
        gameCall("exit", "{}");
        vivoDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("vivo exit succ", result("exit").getString("msg"));
    }

    @Test
    public void modulesShippedApartAnswerNotStarted() {
        launchReady(true);
        // Modules that are not started answer code 1 with a message naming the module; no reply is
        // served for them.
        gameCall("pay", "{\"orderNo\":\"1\"}");
        assertEquals("failed to invoke module: AllPay not started", result("pay").getString("msg"));
        assertEquals(1, result("pay").getIntValue("code"));
        gameCall("share", "{\"shareMode\":2}");
        assertEquals("failed to invoke module: AlipayShare not started", result("share").getString("msg"));
        gameCall("jpush", "{}");
        assertEquals("failed to invoke module: JPush not started", result("jpush").getString("msg"));
    }

    @Test
    public void accountBindSendsASignedRegisterForm() throws Exception {
        // Three replies cover the calls that reach the server: a successful bind, a code 2 failure
        // and a result 1 failure. The phone-shaped account under regType 1 and the call without
        // regType are answered without using a reply.
        serve("{\"code\":0,\"data\":{\"result\":0,\"userId\":1234567890123,\"account\":\"player1\"}}",
                "{\"code\":2,\"data\":{}}", "{\"code\":0,\"data\":{\"result\":1}}");
        launchReady(true);
        gameCall("accountBind", "{\"regType\":1,\"account\":\"player1\",\"password\":\"secret\",\"inviteCode\":null}");
        JSONObject bound = result("accountBind");
        assertEquals(0, bound.getIntValue("code"));
        // The numeric userId comes back as text, and the reply's result field is removed before
        // the game sees it.
        assertEquals("1234567890123", bound.getJSONObject("msg").getString("userId"));
        assertFalse(bound.getJSONObject("msg").containsKey("result"));

        RecordedRequest request = takeRequest();
        assertEquals("api.center.example", request.getHeader("Host"));
        // A handshake is recorded only for TLS connections, so this shows the request went over
        // HTTPS.
        assertNotNull(request.getHandshake());
        Map<String, String> form = form(request);
        assertEquals("register", form.get("service"));
        // A null inviteCode is sent as an empty string.
        assertEquals("", form.get("inviteCode"));
        assertEquals("md5", form.get("signType"));
        assertEquals("player1", form.get("account"));
        // The sign is recomputed from the recorded form, so any added or renamed field is covered.
        assertEquals(expectedSign(form), form.get("sign"));

        gameCall("accountBind", "{\"regType\":1,\"account\":\"player2\"}");
        assertEquals(1, result("accountBind", 1).getIntValue("code"));
        gameCall("accountBind", "{\"regType\":2,\"account\":\"13812345678\"}");
        assertEquals(1, result("accountBind", 2).getIntValue("code"));
        gameCall("accountBind", "{\"regType\":1,\"account\":\"13812345678\"}");
        // An 11-digit mobile number is rejected as an account name under regType 1, with code
        // -103.
        assertEquals(-103, result("accountBind", 3).getIntValue("code"));
        gameCall("accountBind", "{\"account\":\"player3\"}");
        assertEquals(1, result("accountBind", 4).getIntValue("code"));
        assertEquals(2, requests.size());
    }

    /** Values in sorted key order, then the signing key, through MD5. */
    private static String expectedSign(Map<String, String> form) throws Exception {
        List<String> keys = new ArrayList<String>(form.keySet());
        // sign and signType are left out of the signed text.
        keys.remove("sign");
        keys.remove("signType");
        // Sorted in String order, so account comes before service. Values are joined with no
        // separators: account player1 and service register give "player1register" before the key.
        java.util.Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(form.get(key));
        }
        text.append("YOUR_SIGN_KEY");
        return md5(text.toString());
    }

    @Test
    public void passwordServicesAndTheirErrors() throws Exception {
        // Replies in order: reset success, reset code 5, forgot success, forgot code 6, then a
        // body that is not JSON.
        serve("{\"code\":0,\"data\":{\"result\":0,\"userId\":42}}", "{\"code\":5}",
                "{\"code\":0,\"data\":{\"result\":0,\"userId\":43}}", "{\"code\":6}", "not json");
        launchReady(true);
        gameCall("resetPassword", "{\"phone\":\"13812345678\",\"password\":\"new\"}");
        assertEquals("42", result("resetPassword").getJSONObject("msg").getString("userId"));
        assertEquals("userPasswordSet", form(takeRequest()).get("service"));
        gameCall("resetPassword", "{}");
        assertEquals("reset password failed: errcode=5", result("resetPassword", 1).getString("msg"));

        gameCall("forgotPassword", "{\"phone\":\"13812345678\"}");
        assertEquals("43", result("forgotPassword").getJSONObject("msg").getString("userId"));
        // Discards the request from the failed resetPassword call, so the next one taken is the
        // forgotPassword request.
        takeRequest();
        assertEquals("userFindPassWord", form(takeRequest()).get("service"));
        gameCall("forgotPassword", "{}");
        assertEquals("forgot password failed: errcode=6", result("forgotPassword", 1).getString("msg"));
        gameCall("forgotPassword", "{}");
        // A body that fails to parse is reported with its raw text after errmsg=.
        assertEquals("forgot password failed: errmsg=not json", result("forgotPassword", 2).getString("msg"));
    }

    @Test
    public void concurrentFailuresEachRetryThreeTimes() throws Exception {
        final AtomicInteger smsTries = new AtomicInteger();
        final AtomicInteger findTries = new AtomicInteger();
        final CyclicBarrier together = new CyclicBarrier(2);
        serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                (request.getBody().readUtf8().contains("service=smsSend") ? smsTries : findTries).incrementAndGet();
                try {
                    // Each try of one request fails together with the same try of the other.
                    together.await(2, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // the other request has stopped trying
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        launchReady(true);
        gameCall("smsSend", "{\"phone\":\"13812345678\"}");
        gameCall("forgotPassword", "{\"phone\":\"13812345678\"}");
        assertEquals(1, result("smsSend").getIntValue("code"));
        assertEquals(1, result("forgotPassword").getIntValue("code"));
        assertEquals(4, smsTries.get());
        assertEquals(4, findTries.get());
    }

    @Test
    public void smsAndRealNameChecks() throws Exception {
        // Replies in order: sms sent, sms code 7, a passed check, a check with result 1, then a
        // top-level code 1.
        serve("{\"code\":0,\"data\":\"sent\"}", "{\"code\":7}",
                "{\"code\":0,\"data\":{\"result\":0,\"idCard\":\"110101199001010011\",\"realName\":\"Li\"}}",
                "{\"code\":0,\"data\":{\"result\":1}}", "{\"code\":1}");
        launchReady(true);
        gameCall("smsSend", "{\"phone\":\"13812345678\"}");
        assertEquals("send sms succ", result("smsSend").getString("msg"));
        assertEquals("smsSend", form(takeRequest()).get("service"));
        gameCall("smsSend", "{}");
        assertEquals("send sms failed: errcode=7", result("smsSend", 1).getString("msg"));

        gameCall("nciicCheck", "{\"realName\":\"Li\",\"idCard\":\"110101199001010011\"}");
        JSONObject checked = result("nciicCheck");
        assertEquals(0, checked.getIntValue("code"));
        // As with the bind, the result field is stripped from the reply the game receives.
        assertFalse(checked.getJSONObject("msg").containsKey("result"));
        // Skips the request from the failed smsSend call.
        takeRequest();
        assertEquals("userIdCardCheck", form(takeRequest()).get("service"));
        gameCall("nciicCheck", "{\"realName\":\"Li\"}");
        // A result of 1 inside data gives "check failed"; the top-level code 1 for the next call
        // gives "uncheck" instead.
        assertEquals("check failed", result("nciicCheck", 1).getString("msg"));
        gameCall("nciicCheck", "{}");
        assertEquals("uncheck", result("nciicCheck", 2).getString("msg"));
    }
}
