/*
 * Sends GET and form POST requests through OkHttp with automatic retries, and builds MD5-signed
 * form bodies. httpGet and httpPost hand their work to TaskExecutor, whose thread builds the
 * request and enqueues it. OkHttp then delivers the outcome on its own callback threads, where
 * each failure starts a fresh attempt until the retry counter reaches 3. Results arrive through
 * ResultCallback: code 0 with the body text on success, or 1 with an error message otherwise.
 * buildSignedForm and buildServiceForm prepare bodies whose sign field comes from signParams, and
 * httpRequest picks POST or GET depending on whether a body is given.
 */
package com.jalveren.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestUtils {

    private static final String logTag = HttpRequestUtils.class.getSimpleName();

    /**
     * Returns at once. The callback is invoked later on an executor thread or an OkHttp callback
     * thread.
     */
    public static void httpGet(final String url, final Map<String, Object> params, final Map<String, String> headers, final ResultCallback callback) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                doGet(url, params, headers, callback, 0);
            }
        });
    }

    /**
     * retryCount starts at 0, and each failure or non-2xx response calls doGet again with the
     * count plus 1. At 3 the error is reported, so at most four attempts are made. The URL is
     * rebuilt on every attempt.
     */
    private static void doGet(final String url, final Map<String, Object> params, final Map<String, String> headers, final ResultCallback callback, final int retryCount) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        // A non-null but empty map still appends '?'. For base "u" and {a: 1, b: "x y"}, the
        // request URL is "u?a=1&b=x+y", with entries in the map's iteration order.
        if (params != null) {
            builder.append("?");
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                    builder.append('=');
                    // String.valueOf turns a null value into the text "null".
                    builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                    if (iterator.hasNext()) {
                        builder.append('&');
                    }
                }
            } catch (Exception e) {
                // An encoding error reports code 1 and returns without any network call.
                Log.e(logTag, e.getMessage());
                callback.onResult(1, e.getMessage());
                return;
            }
        }
        final String requestUrl = builder.toString();
        if (retryCount != 0) {
            Log.w(logTag, "retry http get request tryCount: " + retryCount + " for url: " + requestUrl);
        } else {
            Log.i(logTag, "http get request for url :" + requestUrl);
        }

        // A new client is built on every attempt, so connection pools are not shared between
        // calls.
        OkHttpClient okHttpClient = createClient();
        if (okHttpClient == null) {
            callback.onResult(1, "http get request failed : okHttpClient is null");
            return;
        }

        Request.Builder requestBuilder = new Request.Builder().url(requestUrl);
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        requestBuilder.get();
        Request request = requestBuilder.build();
        // enqueue returns at once. The callbacks below run on OkHttp's threads, and the retries
        // there call doGet directly rather than going through TaskExecutor.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retryCount >= 3) {
                    callback.onResult(1, "http get request failed : errmsg=" + e.getMessage());
                } else {
                    doGet(url, params, headers, callback, retryCount + 1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(logTag, "http get response code: " + response.code() + " for url: " + requestUrl);
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it.
                    callback.onResult(0, response.body().string());
                } else {
                    // The unsuccessful response is closed before the retry so that its connection
                    // is released.
                    response.close();
                    if (retryCount >= 3) {
                        callback.onResult(1, "http get request failed : errcode=" + response.code());
                    } else {
                        doGet(url, params, headers, callback, retryCount + 1);
                    }
                }
            }
        });
    }

    /**
     * Returns null only if building throws. Callers turn a null client into result code 1.
     */
    private static OkHttpClient createClient() {
        try {
            // Platform default certificate and hostname checks apply
            return new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds every entry to the form, then appends sign and signType fields computed from the
     * params. The URL string is built only for logging. Null or empty values become "" both in the
     * form and in the caller's map, so that map is changed and must be mutable.
     */
    public static FormBody buildSignedForm(final String url, Map<String, Object> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        StringBuilder urlParams = new StringBuilder();
        urlParams.append(url);
        urlParams.append("?");
        for (String key : params.keySet()) {
            String value = params.get(key) == null ? "" : String.valueOf(params.get(key));
            urlParams.append(key);
            urlParams.append("=");
            urlParams.append(value);
            urlParams.append("&");
            // Writing "" back means signParams sees an empty string rather than null. For example,
            // {a: null} signs "" instead of the text "null".
            if (TextUtils.isEmpty(value)) {
                value = "";
                params.put(key, "");
            }
            formBuilder.add(key, value);
        }
        // The signature covers only the caller's params, not signType.
        String sign = signParams(params);
        formBuilder.add("sign", sign);
        formBuilder.add("signType", "md5");
        urlParams.append("&sign=" + sign).append("&signType=md5");
        Log.i(logTag, "http request url: " + urlParams.toString());
        return formBuilder.build();
    }

    /**
     * Works like buildSignedForm, but also sends service and time as form fields and adds them to
     * params before signing, so the signature covers them. A non-empty sign argument is used
     * unchanged instead of being computed. An empty timeStamp is replaced by the current time in
     * milliseconds.
     */
    public static FormBody buildServiceForm(final String url, final String service, Map<String, Object> params, String sign, String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = String.valueOf(System.currentTimeMillis());
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("service", service); //外层参数添加服务名
        formBuilder.add("time", timeStamp); //外层参数添加时间戳
        StringBuilder urlParams = new StringBuilder();
        urlParams.append(url);
        urlParams.append("?");
        urlParams.append("service").append("=").append(service).append("&");
        urlParams.append("time").append("=").append(timeStamp).append("&");
        for (String key : params.keySet()) {
            String value = params.get(key) == null ? "" : String.valueOf(params.get(key));
            urlParams.append(key).append("=").append(value).append("&");
            if (TextUtils.isEmpty(value)) {
                value = "";
                params.put(key, "");
            }
            formBuilder.add(key, value);
        }
        // 签名加入服务名和时间戳
        params.put("service", service);
        // These puts add the service and time keys to the caller's map, and they remain there
        // after the call.
        params.put("time", timeStamp);
        if (TextUtils.isEmpty(sign)) {
            sign = signParams(params);
        }
        urlParams.append("sign").append("=").append(sign).append("&").append("signType").append("=").append("md5").append("&");
        Log.i(logTag, "http request url: " + urlParams.toString());
        formBuilder.add("sign", sign);
        formBuilder.add("signType", "md5");
        return formBuilder.build();
    }

    /**
     * Posts the body when there is one, else sends the params by GET.
     */
    public static void httpRequest(String url, Map<String, Object> params, FormBody body, ResultCallback callback) {
        if (body != null) {
            // An empty log prefix is passed, and params are not used on this path.
            httpPost(url, "", body, callback);
        } else {
            httpGet(url, params, null, callback);
        }
    }

    /**
     * logPrefix is prepended only to the debug log line of the response body.
     */
    public static void httpPost(final String url, final String logPrefix, final FormBody body, final ResultCallback callback) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                doPost(url, logPrefix, body, callback);
            }
        });
    }

    /**
     * Builds the request once and reuses it for every retry. An exception from Request.Builder,
     * such as one from a malformed URL or a null body, is reported as code 1 without any retry.
     */
    private static void doPost(final String url, final String logPrefix, final FormBody body, final ResultCallback callback) {
        OkHttpClient okHttpClient = createClient();
        if (okHttpClient == null) {
            callback.onResult(1, "http post request failed : okHttpClient is null");
            return;
        }
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            executePost(okHttpClient, request, callback, logPrefix, url, 0);
        } catch (Exception ex) {
            Log.e(logTag, "http request failed: errmsg=" + ex.getMessage());
            callback.onResult(1, "http post request failed : errmsg=" + ex.getMessage());
        }
    }

    /**
     * Every failure path, including a body read error after a success status, goes through
     * retryPost with the current count. retryPost either reports the error or calls back here with
     * the count plus 1.
     */
    private static void executePost(final OkHttpClient client, final Request request, final ResultCallback callback, final String logPrefix, final String url, final int retryCount) {
        if (retryCount != 0) {
            Log.w(logTag, "retry http post request tryCount: " + retryCount + " for url: " + url);
        } else {
            Log.i(logTag, "http post request for url :" + url);
        }
        try {
            // The same Request is enqueued again on each retry. This works because every newCall
            // creates a separate Call.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    retryPost(client, request, callback, logPrefix, url, e.getMessage(), retryCount);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.i(logTag, "http post response code: " + response.code() + " for url: " + url);
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            Log.d(logTag, logPrefix + "http response data: " + body);
                            callback.onResult(0, body);
                        } catch (Exception e) {
                            retryPost(client, request, callback, logPrefix, url, e.getMessage(), retryCount);
                        }
                    } else {
                        response.close();
                        retryPost(client, request, callback, logPrefix, url, response.message(), retryCount);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception from newCall or enqueue is handled like a network failure.
            retryPost(client, request, callback, logPrefix, url, e.getMessage(), retryCount);
        }
    }

    /**
     * A retryCount of 3 ends the loop, so attempts run from 0 to 3, four in all. message comes
     * from the failing path, such as the HTTP reason phrase.
     */
    private static void retryPost(final OkHttpClient client, final Request request, final ResultCallback callback, final String logPrefix, final String url, String message, int retryCount) {
        Log.e(logTag, "http request failed: errmsg=" + message);
        if (retryCount >= 3) {
            callback.onResult(1, "http post request failed : errmsg=" + message);
        } else {
            executePost(client, request, callback, logPrefix, url, retryCount + 1);
        }
    }

    /**
     * Concatenates the values in ascending, case-sensitive key order with no separators, appends
     * the signing key, and returns the MD5 from Md5Utils. For {b: "2", a: "1"}, the signed input
     * is "12" followed by the key, and null values contribute the text "null". Keys themselves are
     * not included, so {a: "12"} and {a: "1", b: "2"} sign the same string.
     */
    public static String signParams(Map<String, Object> params) {
        ArrayList<String> sortedKeys = new ArrayList<String>(params.keySet());
        Collections.sort(sortedKeys);

        StringBuilder stringBuilder = new StringBuilder();
        for (String key : sortedKeys) {
            stringBuilder.append(params.get(key));
        }
        // Signing key appended after the values in sorted key order
        stringBuilder.append("YOUR_SIGN_KEY");

        String md5 = Md5Utils.md5(stringBuilder.toString());
        Log.e(logTag, "md5 = " + md5);
        return md5;
    }

    /**
     * result is 0 on success with the response body as data, and 1 on any failure with an error
     * text.
     */
    public interface ResultCallback {
        void onResult(int result, String data);
    }
}
