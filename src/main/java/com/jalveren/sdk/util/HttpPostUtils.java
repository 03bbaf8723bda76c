/*
 * Sends form-encoded HTTP POST requests with HttpURLConnection. postAsync encodes a string map
 * into a body on a new thread for each call, hands the body to postSync, and passes the result to
 * the callback on that background thread. postSync can also be called directly from any non-UI
 * thread. It returns the response text, or null on failure.
 */
package com.jalveren.sdk.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpPostUtils {

    private static String logTag = "HttpUtils";

    /**
     * The callback runs on the worker thread started by postAsync, not on the UI thread.
     */
    public interface StringCallback{
        /**
         * 当网络请求之后的响应回调
         * @param response 响应的实体内容, null when the request failed
         */
        void onResponse(String response);
    }

    /**
     * Each call starts a new, unmanaged thread. A null params map or a null value throws inside
     * run, and that exception is only printed, so the callback is not invoked in that case.
     */
    public static void postAsync(final String url, final Map<String, String> params, final StringCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(logTag, "doPostAsyn params= " + params.toString());
                    StringBuilder stringBuilder = new StringBuilder();
                    // Writes key=value pairs, each URL-encoded as UTF-8 and each followed by '&',
                    // so the body keeps a trailing '&'. For example, {a: "x y"} gives the body
                    // "a=x+y&".
                    for (String key : params.keySet()) {
                        stringBuilder.append(URLEncoder.encode(key, "utf-8"));
                        stringBuilder.append("=");
                        stringBuilder.append(URLEncoder.encode(params.get(key), "utf-8"));
                        stringBuilder.append("&");
                    }
                    Log.i(logTag, "doPostAsyn stringBuilder= " + stringBuilder.toString());
                    String response = postSync(url, stringBuilder.toString());
                    if (callback != null){
                        callback.onResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the joined response lines, an empty string when the body is empty, or null on any
     * exception. A status of 400 or more also gives null, because getInputStream throws for such
     * codes.
     */
    public static String postSync(String urlLink, String param) {
        String response = "";
        PrintWriter out = null; //服务器流
        BufferedReader br = null; //接收服务器的返回信息

        try {
            URL url = new URL(urlLink);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("accept", "*/*");
            urlConnection.setRequestProperty("connection", "Keep-Alive");
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setUseCaches(false); //不允许使用缓冲
            urlConnection.setDoOutput(true); //发送POST请求必须设置允许执行输出，即设置输出true,默认是false
            urlConnection.setDoInput(true); //要输入，默认时true
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);

            // A blank param skips writing the body. The request still goes out as a POST once
            // getInputStream connects.
            if (param != null && !param.trim().equals("")) {
                out = new PrintWriter(urlConnection.getOutputStream());
                out.print(param); // 发送请求参数
                out.flush(); // flushs缓冲的输出流
            }

            // 获取服务器的反馈的数据
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // readLine strips line terminators, so a multi-line body is returned joined without
            // newlines. For example, "a\nb" becomes "ab".
            String line = "";
            while ((line = br.readLine()) != null) {
                response += line;
            }

        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        } finally {

            // out is closed before br. An IOException from closing is only printed and does not
            // change the returned value.
            try {
                if (out != null) {
                    out.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
