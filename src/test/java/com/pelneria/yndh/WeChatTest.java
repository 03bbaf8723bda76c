/*
 * Robolectric tests that drive the game's WeChat share, sign-in (bingWechat) and pay calls, then
 * check what reaches WeChat and what the game is told back. installWeChat makes the package
 * manager report a WeChat package, and sentToWeChat returns the extras of the next started
 * activity aimed at that package, read by the WeChat SDK's bundle keys. A mock web server set up
 * through serve answers image downloads, the pay-order request and the login request; where two
 * bodies are given, each test expects its second call to meet the second, failing one. WeChat's
 * answers are fed in by calling onResp on a freshly set-up WXEntryActivity, and the index given to
 * result picks a later answer under the same call name.
 */
package com.pelneria.yndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.module.weixin.WeChatHelper;
import com.pelneria.yndh.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Share, WeChat sign-in and pay through the WeChat SDK, and WeChat's answers.
 */
public class WeChatTest extends GameTestBase {
    /**
     * Robolectric's application: its shadow records started activities, and its package manager
     * takes the WeChat install below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat installed, as Android's package manager shows it. */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0102")};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The pay test needs this entry, which names the WeChat activity that a pay request is
        // addressed to.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Registered with Robolectric's shadow package manager so the SDK's installed checks see
        // WeChat; a test that skips this gets the not-installed path, code -102 in the first test.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The request the WeChat SDK sent to WeChat, waited for as the pay order comes first. */
    private Bundle sentToWeChat() throws InterruptedException {
        // Up to 1000 passes: each runs pending work through idle and takes one started activity,
        // so an intent aimed elsewhere is dropped and the loop moves on at once, while an empty
        // pass sleeps 10 ms, about 10 s in all before it fails.
        for (int i = 0; i < 1000; i++) {
            idle();
            Intent sent = shadowOf(app).getNextStartedActivity();
            // Only an intent with an explicit component in WeChat's package counts; an implicit
            // intent is skipped.
            if (sent != null && sent.getComponent() != null && "com.tencent.mm".equals(sent.getComponent().getPackageName())) {
                return sent.getExtras();
            }
            if (sent == null) {
                Thread.sleep(10);
            }
        }
        throw new AssertionError("nothing was sent to WeChat");
    }

    /**
     * A blank 200x200 ARGB bitmap encoded as PNG at quality 100, used both as the served download
     * body and as the file for the image share.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareWithoutWeChatOrWithABadMode() {
        launchReady(true);
        // WeChat is not installed in this test, so even a valid text share is answered with -102.
        gameCall("share", "{\"shareMode\":1,\"shareType\":2,\"shareDesc\":\"hi\"}");
        assertEquals(-102, result("share").getIntValue("code"));
        // Mode 0 is rejected with a message; index 1 reads the second share answer.
        gameCall("share", "{\"shareMode\":0}");
        assertEquals("share failed: invalid share mode=0", result("share", 1).getString("msg"));
    }

    @Test
    public void linkTextAndImageSharesReachWeChat() throws Exception {
        installWeChat();
        serve();
        // Every request to the mock server, here the thumbnail download of the link share, gets
        // PNG bytes back.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest request) {
                return new okhttp3.mockwebserver.MockResponse().setBody(new Buffer().write(png()));
            }
        });
        launchReady(true);
        // shareType 2 is text: the description becomes the text object and shareScene 1 is passed
        // through as the request's scene.
        gameCall("share", "{\"shareMode\":1,\"shareType\":2,\"shareDesc\":\"hi\",\"shareScene\":1}");
        Bundle text = sentToWeChat();
        assertEquals("hi", text.getString("_wxtextobject_text"));
        assertEquals(1, text.getInt("_wxapi_sendmessagetowx_req_scene"));

        // shareType 1 is a web page; the image URL is fetched from the mock server and ends up as
        // the thumbnail bytes.
        gameCall("share", "{\"shareMode\":1,\"shareType\":1,\"shareTitle\":\"Play\",\"shareDesc\":\"Come\","
                + "\"shareWebUrl\":\"http://api.center.example/game\",\"shareImageUrl\":\"http://api.center.example/logo.png\"}");
        Bundle link = sentToWeChat();
        assertEquals("http://api.center.example/game", link.getString("_wxwebpageobject_webpageUrl"));
        assertEquals("Play", link.getString("_wxobject_title"));
        assertNotNull(link.getByteArray("_wxobject_thumbdata"));

        // The image share with shareType 3 takes a local path, so the file is written to the
        // external cache dir first.
        File image = new File(activity.getExternalCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(png());
        out.close();
        gameCall("inviteFriends", "{\"shareType\":3,\"shareImageUrl\":\"" + image.getAbsolutePath() + "\"}");
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", sentToWeChat().getString("_wxobject_identifier_"));

        // The three shares sent above gave no share answer of their own, so these failures (link
        // without web URL, text without description, unknown type 9) are share answers 0, 1 and 2.
        gameCall("share", "{\"shareMode\":1,\"shareType\":1,\"shareTitle\":\"Play\"}");
        assertTrue(result("share").getString("msg").startsWith("weixin share failed: invalid params"));
        gameCall("share", "{\"shareMode\":1,\"shareType\":2}");
        assertEquals("weixin share failed: desc is null", result("share", 1).getString("msg"));
        gameCall("share", "{\"shareMode\":1,\"shareType\":9}");
        assertEquals("weixin share failed: invalid share type=9", result("share", 2).getString("msg"));
    }

    @Test
    public void thumbnailStopsAtQualityZero() {
        // The test checks that compressing this large bitmap ends at quality zero and still
        // returns non-empty bytes rather than going on.
        byte[] thumb = WeChatHelper.compressBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), true, 1);
        assertTrue(thumb.length > 0);
    }

    @Test
    public void bindWechatSendsTheAuthRequest() throws Exception {
        installWeChat();
        launchReady(true);
        // bingWechat sends a SendAuth request with the userinfo scope and a fixed state string,
        // read back below.
        gameCall("bingWechat", "{}");
        Bundle auth = sentToWeChat();
        assertEquals("snsapi_userinfo", auth.getString("_wxapi_sendauth_req_scope"));
        assertEquals("jalveren_wechat_login", auth.getString("_wxapi_sendauth_req_state"));
    }

    @Test
    public void wechatPayGetsTheOrderThenSendsThePayRequest() throws Exception {
        installWeChat();
        // Two answers: the first is a prepay order whose fields go into the PayReq, the second an
        // error with code 4 whose data text becomes the failure message.
        serve("{\"code\":0,\"data\":{\"appid\":\"wx0000000000000000\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}}",
                "{\"code\":4,\"data\":\"order closed\"}");
        launchReady(true);
        // The pay module answers through this callback, not through result, so answers collects
        // (error, message) pairs.
        final List<Object[]> answers = new ArrayList<Object[]>();
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(String methodName, int error, Object in) {
                answers.add(new Object[]{error, in});
            }
        };
        // itemName arrives Base64-encoded and is sent decoded, as the itemName=Gems check below
        // shows.
        String order = "{\"notifyUrl\":\"http://api.center.example/pay/PuWechatNotify\",\"itemName\":\"R2Vtcw==\",\"orderNo\":\"A100\"}";
        JalverenSDK.invokeSDKMethod(activity, "com.jalveren.sdk.module.WeiXinPay", "doAction", order, callback);
        RecordedRequest request = takeRequest();
        // The order is fetched by GET from notifyUrl with Order appended to its path.
        assertTrue(request.getRequestLine(), request.getRequestLine().startsWith("GET http://api.center.example/pay/PuWechatNotifyOrder?"));
        assertTrue(request.getRequestLine(), request.getRequestLine().contains("itemName=Gems"));
        Bundle pay = sentToWeChat();
        assertEquals("pre1", pay.getString("_wxapi_payreq_prepayid"));
        // extData carries orderNo, so the pay answer can name its order; a PayResp below brings it
        // back as the message.
        assertEquals("A100", pay.getString("_wxapi_payreq_extdata"));

        JalverenSDK.invokeSDKMethod(activity, "com.jalveren.sdk.module.WeiXinPay", "doAction", order, callback);
        // The first pay added no answer, so answers[0] is this call's failure; it arrives on
        // another thread, polled up to 500 times at 10 ms, about 5 s.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, answers.get(0)[0]);
        assertEquals("weixin pay failed: errmsg=order closed", answers.get(0)[1]);
    }

    /**
     * A newly set-up activity for each answer, so no state from an earlier answer stays in the
     * activity.
     */
    private WXEntryActivity wxEntry() {
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    @Test
    public void wechatLoginAnswerGoesThroughTheServer() throws Exception {
        // First body is the user info for the code; the second, code 9, makes the repeated answer
        // fail.
        serve("{\"code\":0,\"data\":{\"unionid\":\"u1\",\"openid\":\"o1\",\"nickname\":\"Tom\",\"headimgurl\":\"http://img\",\"access_token\":\"t1\"}}",
                "{\"code\":9}");
        launchReady(true);
        // The sign checked below is built from this appId, so it is set before the answer arrives.
        WeChatHelper.appId = "wx0000000000000000";
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "c1";
        // An OK auth answer makes the app post code c1 to the auth server and answer bingWechat
        // with unionid as userId, openid as userId2 and the nickname Base64-encoded (Tom gives
        // VG9t).
        wxEntry().onResp(auth);
        JSONObject login = result("bingWechat").getJSONObject("msg");
        assertEquals("u1", login.getString("userId"));
        assertEquals("o1", login.getString("userId2"));
        assertEquals("VG9t", login.getString("nickname"));
        assertEquals("t1", login.getString("access_token"));

        RecordedRequest request = takeRequest();
        // The request reaches the mock server but must be addressed to the auth host.
        assertEquals("auth.server.example", request.getHeader("Host"));
        Map<String, String> form = form(request);
        assertEquals("c1", form.get("code"));
        // sign is the MD5 of appId, code and the sign key joined in that order.
        assertEquals(md5("wx0000000000000000" + "c1" + "YOUR_SIGN_KEY"), form.get("sign"));

        // The same answer again meets the code 9 body and is answered with code 1.
        wxEntry().onResp(auth);
        assertEquals(1, result("bingWechat", 1).getIntValue("code"));
    }

    @Test
    public void wechatShareAndPayAnswersAndErrors() {
        launchReady(true);
        // A default SendMessageToWX.Resp has errCode 0, which is ERR_OK, so it counts as a
        // successful share.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        wxEntry().onResp(share);
        // Share and pay answers from WXEntryActivity are also reported under bingWechat, so
        // indices 0 to 3 follow the order of the onResp calls.
        assertEquals("weixin share succ", result("bingWechat").getString("msg"));
        PayResp pay = new PayResp();
        pay.extData = "A100";
        wxEntry().onResp(pay);
        assertEquals("A100", result("bingWechat", 1).getString("msg"));
        SendAuth.Resp cancel = new SendAuth.Resp();
        // A user cancel gives -101, and a comms error on pay gives 1.
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wxEntry().onResp(cancel);
        assertEquals(-101, result("bingWechat", 2).getIntValue("code"));
        pay.errCode = BaseResp.ErrCode.ERR_COMM;
        wxEntry().onResp(pay);
        assertEquals(1, result("bingWechat", 3).getIntValue("code"));
    }
}
