/*
 * Shares a link, text or image to WeChat. doAction checks the appId in DataStore, the
 * helper-provided IWXAPI and the installed client, then reads shareType from params and builds a
 * WXMediaMessage to match. The message is a web page with a downloaded 150x150 thumbnail, plain
 * text, or an image with a 150x84 thumbnail. It goes into a SendMessageToWX request whose scene is
 * the chat session for shareScene 0 and the timeline otherwise. Failures go to sdkCallback with
 * -102 for a missing client and 1 otherwise; start only reports success and stop does nothing.
 */
package com.jalveren.sdk.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.module.phoneulogin.R;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.core.Module;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.module.weixin.WeChatHelper;
import com.jalveren.sdk.util.AppUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享
 */
public class WeiXinShare extends Module {

    private static final String TAG = WeiXinShare.class.getSimpleName();

    /**
     * Thumbnail width in pixels for both share types that carry an image; link thumbnails also use
     * it as the height, image thumbnails use THUMB_SIZE*9/16.
     */
    private static int THUMB_SIZE = 150;

    /**
     * 设置module的标记
     *
     * @param context 安卓上下文对象
     */
    @Override
    public void setSDKTag(Context context) {
        // Writes the same "sdkTag" value as the login and pay modules, from the same string
        // resources.
        DataStore.getInstance().put(
                "sdkTag",
                AppUtil.buildSdkTag(
                        context.getResources().getString(R.string.weixinLoginModuleVersion),
                        context.getResources().getString(R.string.weixinLoginModuleName)));
    }

    /**
     * 模块启动方法
     *
     * @param activity       当前Activity
     * @param params         本module所需的参数
     * @param sdkCallback    sdk级别的callback
     */
    @Override
    public void start(Activity activity, String params, final SDKCallback sdkCallback) {
        sdkCallback.onResult("", 0, "weixin share module start succ");
    }

    /**
     * 模块具体功能实现入口方法
     *
     * @param activity       当前Activity
     * @param params         本module所需的参数
     * @param sdkCallback    sdk级别的callback
     */
    @Override
    public void doAction(final Activity activity, String params, final SDKCallback sdkCallback) {
        Log.i(TAG, "share using weixin");

        try {
            String appId = (String) DataStore.getInstance().get("weixin_appId");
            if (appId == null) {
                Log.e(TAG, "weixin share failed: weixin appId is null");
                sdkCallback.onResult("", 1, "weixin share failed: weixin appId is null");
                return;
            }
            // Only the appId is copied to the static helper before getApi; appSecret is not
            // touched.
            WeChatHelper.appId = appId;

            IWXAPI wxapi = WeChatHelper.getApi(activity);
            if (wxapi == null) {
                Log.e(TAG, "weixin share failed: wxapi is null");
                sdkCallback.onResult("", 1, "weixin share failed: wxapi is null");
                return;
            }

            if (!wxapi.isWXAppInstalled()) {
                Log.e(TAG, "weixin share failed: weixin client not installed");
                sdkCallback.onResult(
                        "",
                        -102,
                        "weixin share failed: weixin client not installed");
                return;
            }

            // Params are parsed after the client checks. A missing shareType or shareScene reads
            // as 0, so shareType falls to the default branch and shareScene selects the chat
            // session.
            JSONObject paramData = JSONObject.parseObject(params);
            // 分享类型(1-链接分享, 2-文本分享, 3-图片分享)
            final int shareType = paramData.getIntValue("shareType");
            // 分享标题
            String shareTitle = paramData.getString("shareTitle");
            // 分享描述
            String shareDesc = paramData.getString("shareDesc");
            // 分享链接地址
            String shareWebUrl = paramData.getString("shareWebUrl");
            // 分享图片地址
            String shareImageUrl = paramData.getString("shareImageUrl");
            // 分享场景(0-会话(聊天界面), 其他-朋友圈)
            int scene = paramData.getIntValue("shareScene");

            // msg starts as an empty message. The link case replaces it with one built around its
            // web page object, while the text and image cases set mediaObject on this one.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXMediaMessage msg = new WXMediaMessage();
            switch (shareType) {
                case 1:
                    // 链接分享
                    if (TextUtils.isEmpty(shareTitle) ||
                            TextUtils.isEmpty(shareDesc) ||
                            TextUtils.isEmpty(shareWebUrl) ||
                            TextUtils.isEmpty(shareImageUrl)) {
                        Log.e(TAG, "weixin share failed: invalid params: title="
                                + shareTitle
                                + ", desc="
                                + shareDesc
                                + ", webUrl="
                                + shareWebUrl
                                + ", imageUrl="
                                + shareImageUrl);
                        sdkCallback.onResult("",
                                1,
                                "weixin share failed: invalid params: title="
                                        + shareTitle
                                        + ", desc="
                                        + shareDesc
                                        + ", webUrl="
                                        + shareWebUrl
                                        + ", imageUrl="
                                        + shareImageUrl);
                        return;
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareWebUrl;
                    msg = new WXMediaMessage(webpage);
                    msg.title = shareTitle;
                    msg.description = shareDesc;

                    // The image is downloaded synchronously inside doAction; an unreachable or
                    // malformed URL throws and is reported by the outer catch.
                    InputStream inputStream = new URL(shareImageUrl).openStream();
                    // decodeStream returns null for data it cannot decode as an image, which the
                    // null check below turns into an "image not found" failure.
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    if (bmp == null) {
                        Log.e(TAG, "weixin share failed: image not found");
                        sdkCallback.onResult("", 1, "weixin share failed: image not found");
                        return;
                    }
                    // bmp is not used after scaling, so it is recycled and only the thumbnail is
                    // compressed into thumbData. A bmp already at thumbnail size is the thumbnail.
                    Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    if (thumb != bmp)
                        bmp.recycle();
                    msg.thumbData = WeChatHelper.compressBitmap(thumb, true, 32);

                    // The transaction id is a type prefix plus the current time in milliseconds,
                    // e.g. "webpage" followed by the millisecond count.
                    req.transaction = "webpage" + System.currentTimeMillis();
                    break;
                case 2:
                    // 文本分享
                    if (TextUtils.isEmpty(shareDesc)) {
                        Log.e(TAG, "weixin share failed: desc is null");
                        sdkCallback.onResult("", 1, "weixin share failed: desc is null");
                        return;
                    }
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = shareDesc;
                    // The text share sends shareDesc as its body; shareTitle is not used in this
                    // case.
                    msg.mediaObject= textObj;

                    req.transaction = "text" + System.currentTimeMillis();
                    break;
                case 3:
                    // 图片分享
                    if (TextUtils.isEmpty(shareImageUrl)) {
                        Log.e(TAG, "weixin share failed: imageUrl is null");
                        sdkCallback.onResult("", 1, "weixin share failed: imageUrl is null");
                        return;
                    }
                    // bmp, inputStream and thumb were declared in the link case. The switch body
                    // is one scope, so this case reuses the names and must assign them before use.
                    bmp = null;
                    // Any string starting with "http", which includes "https", is downloaded; any
                    // other string is read as a local file path, e.g. "/sdcard/a.png" goes to
                    // decodeFile.
                    if (shareImageUrl.startsWith("http") || shareImageUrl.startsWith("https")) {
                        inputStream = new URL(shareImageUrl).openStream();
                        bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } else {
                        bmp = BitmapFactory.decodeFile(shareImageUrl);
                    }

                    if (bmp == null) {
                        Log.e(TAG, "weixin share failed: image not found");
                        sdkCallback.onResult("", 1, "weixin share failed: image not found");
                        return;
                    }
                    // The image object is built from bmp before bmp is recycled below.
                    WXImageObject imgObj = new WXImageObject(bmp);
                    msg.mediaObject = imgObj;
                    // The height is 150*9/16 with integer division, 1350/16 = 84, so the thumbnail
                    // is 150x84 whatever the source aspect ratio.
                    thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE*9/16, true);
                    if (thumb != bmp)
                        bmp.recycle();
                    msg.thumbData = WeChatHelper.compressBitmap(thumb, true, 32);

                    req.transaction = "img" + System.currentTimeMillis();
                    break;
                default:
                    Log.e(TAG, "weixin share failed: invalid share type=" + shareType);
                    sdkCallback.onResult("", 1, "weixin share failed: invalid share type=" + shareType);
                    return;
            }

            req.message = msg;
            // Scene 0 selects the chat session; any other value, e.g. 1 or -1, selects the
            // timeline.
            req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // Success ends at sendReq without a callback from this method.
            wxapi.sendReq(req);
        } catch (Exception ex) {
            // Covers network and decoding exceptions from both image paths and reports them as
            // code 1 with the exception message.
            ex.printStackTrace();
            sdkCallback.onResult("", 1, "weixin share failed: errmsg=" + ex.getMessage());
        }
    }

    /**
     * 模块核心功能执行完毕,停止功能使用核心接口
     *
     * @param activity     当前Activity
     * @param sdkCallback  sdk级别的callback
     */
    @Override
    public void stop(Activity activity, SDKCallback sdkCallback) {

    }
}
