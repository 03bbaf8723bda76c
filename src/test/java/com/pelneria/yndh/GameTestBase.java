/*
 * Base for the app tests. It holds the activity under test and its controller, and drives the main
 * looper by hand, so posted work runs only when a test idles. Game calls go through
 * GameBridge.gameCall. The replies to the engine are read back from ShadowLog entries under the
 * Cocos2dxJavascriptJavaBridge tag and parsed into JSON. serve starts local MockWebServers and
 * routes the app's http and https traffic to them through JVM proxy properties. resetProcess
 * undoes that and clears the SDK's statics after every test.
 */
package com.pelneria.yndh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.proxy.bridge.GameBridge;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.component.LocationComp;
import com.jalveren.sdk.module.weixin.WeChatHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Plays the game and the host: launches the app's activity, calls GameBridge.gameCall and reads the
 * scripts that reach the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * The permissions the launcher asks for on start. Granting all of them beforehand lets the
     * start skip the request.
     */
    static final String[] STARTUP_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MockWebServer server;
    MockWebServer secureServer;
    private static HandshakeCertificates certificates;
    /**
     * The default reply has code 1, so tests that leave it unset get no location from the server.
     */
    String locationReply = "{\"code\":1,\"data\":\"no location\"}";
    /**
     * Location lookups go to their own queue, and all other requests go to requests, so
     * takeRequest never returns the lookup that every start makes.
     */
    final BlockingQueue<RecordedRequest> locationRequests = new LinkedBlockingQueue<RecordedRequest>();
    final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<RecordedRequest>();

    /** Launches the launcher activity through its whole start. */
    MainActivity launch() {
        // setup runs create, start, post-create, resume and makes the window visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches, answers the startup permissions and sends displayGameUI, as the game does. */
    MainActivity launchReady(boolean grant) {
        launch();
        gameCall("displayGameUI", "{}");
        answerPermissions(30000, grant);
        return activity;
    }

    /** Answers the last permission request as a user would. */
    void answerPermissions(int expectedCode, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must be the last one made and must carry the expected code; otherwise the
        // test fails here.
        if (request == null || request.requestCode != expectedCode) {
            fail("no permission request " + expectedCode);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // On a grant, the permissions are also marked granted on the application, so the app's
            // later permission checks agree with the answer. A denial leaves that state unchanged.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // No system dialog appears under Robolectric, so the answer is delivered to the activity
        // directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    String gameCall(String action, String json) {
        // The return value is the call's immediate answer. Idling afterwards runs whatever the
        // call posted to the main looper, including its scripts.
        String ret = GameBridge.gameCall(action, json);
        idle();
        return ret;
    }

    static void idle() {
        // idle runs only tasks due at the current simulated time. Delayed work such as the splash
        // timers needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Everything logged under the tag, one message a line. */
    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Every script that reached the engine, as {"action","code","msg"}. */
    static List<JSONObject> scripts() {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            String script = item.msg;
            // Each logged script has the form GameBridge.callGame('...'). The prefix and the final
            // quote and parenthesis are cut off, then escaped quotes and backslashes are restored
            // before parsing.
            String json = script.substring("GameBridge.callGame('".length(), script.length() - 2);
            found.add(JSON.parseObject(json.replace("\\'", "'").replace("\\\\", "\\")));
        }
        return found;
    }

    /** The scripts for one action. */
    static List<JSONObject> results(String action) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject script : scripts()) {
            // Scripts are matched on their action field and kept in log order.
            if (action.equals(script.getString("action"))) {
                found.add(script);
            }
        }
        return found;
    }

    /** Waits for the first script for the action, as the engine would. */
    static JSONObject result(String action) {
        return result(action, 0);
    }

    /** Waits for the script for the action with that index. */
    static JSONObject result(String action, int index) {
        // The deadline is ten seconds of wall time. Each round idles the main looper so work
        // posted from background threads can deliver its script, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            List<JSONObject> found = results(action);
            // Index counts that action's scripts from 0, so an index of 1 waits for the second
            // one.
            if (found.size() > index) {
                return found.get(index);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError that lists every script seen so far.
        fail("no " + action + " reached the game; scripts=" + scripts());
        return null;
    }

    /**
     * A server for the code's fixed hosts, reached through the JVM's proxy settings. It answers
     * requests other than the location lookup in order.
     */
    MockWebServer serve(String... bodies) throws Exception {
        // Replies are consumed in order and a request beyond them gets a 404. The queue is
        // concurrent because dispatch runs on server threads.
        final Queue<String> replies = new ConcurrentLinkedQueue<String>(Arrays.asList(bodies));
        serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String reply = replies.poll();
                return reply == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply);
            }
        });
        return server;
    }

    /**
     * Serves http through the HTTP proxy settings, and https (the account center) through the HTTPS
     * proxy settings as a tunnel, with a certificate for its host that the JVM's trust store holds.
     * The location lookup that every start makes gets locationReply, other requests the dispatcher.
     */
    void serve(final Dispatcher dispatcher) throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Reading a clone leaves the body unread, so the test can still parse the form of
                // the recorded location request.
                if (request.getBody().clone().readUtf8().contains("service=gameRoleIpInfoGet")) {
                    locationRequests.add(request);
                    return new MockResponse().setBody(locationReply);
                }
                return dispatcher.dispatch(request);
            }
        });
        server.start();
        // With the http proxy set, plain http requests reach this server while keeping their
        // original Host header.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The JVM reads the trust store properties when it first builds its default SSL context,
        // so one certificate is made, kept in a static and reused by every test.
        if (certificates == null) {
            // The certificate names the https host so hostname verification passes.
            HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.center.example").build();
            certificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // Loading with null creates an empty key store.
            trusted.load(null, null);
            trusted.setCertificateEntry("api.center.example", certificate.certificate());
            File file = File.createTempFile("trusted", ".p12");
            file.deleteOnExit();
            FileOutputStream out = new FileOutputStream(file);
            trusted.store(out, "trusted".toCharArray());
            out.close();
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        secureServer = new MockWebServer();
        // The true argument makes the server read a plain CONNECT first and only then switch to
        // TLS.
        secureServer.useHttps(certificates.sslSocketFactory(), true);
        // Protocol negotiation is off, so the tunnel speaks HTTP/1.1 only.
        secureServer.setProtocolNegotiationEnabled(false);
        secureServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The CONNECT gets an empty 200 and never reaches the dispatcher, so tunnel setup
                // is not counted as a request.
                return "CONNECT".equals(request.getMethod()) ? new MockResponse() : dispatcher.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                // This policy tells the server to start TLS after answering the CONNECT.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        secureServer.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(secureServer.getPort()));
    }

    /** The next request other than the location lookup. */
    RecordedRequest takeRequest() throws InterruptedException {
        // Waits up to ten seconds for the next request and fails if none arrives.
        RecordedRequest request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }

    /** The form fields of a recorded request. */
    static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        // Reading the body consumes it, so form can read a given request only once.
        for (String pair : request.getBody().readUtf8().split("&")) {
            if (!pair.isEmpty()) {
                // The limit of 2 keeps any further '=' inside the value. A field without '=' maps
                // to an empty string.
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes the digest a positive number, and %032x restores leading zeros, so a
        // digest starting with 0x0a still begins with "0a".
        return String.format("%032x", new BigInteger(1, digest));
    }

    @After
    public void resetProcess() throws Exception {
        // Clearing the proxy properties sends later tests' traffic direct again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // serve always sets both servers together, so checking server alone covers secureServer
        // too.
        if (server != null) {
            server.shutdown();
            secureServer.shutdown();
        }
        // The SDK keeps process-wide state in statics; a new test is a new process.
        setStatic(DataStore.class, "instance", null);
        // The WeChat helper's statics are cleared so the next launch registers again from scratch.
        setStatic(WeChatHelper.class, "api", null);
        setStatic(WeChatHelper.class, "appSecret", null);
        setStatic(WeChatHelper.class, "appId", null);
        // The location component is returned to its state before the first start. The FileProvider
        // cache is cleared after this.
        setStatic(LocationComp.class, "webLoaded", false);
        setStatic(LocationComp.class, "locationInfo", null);
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and setAccessible
        // allows private statics to be written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        // Reads a private static the same way, for checks on values the code keeps no accessor
        // for.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
