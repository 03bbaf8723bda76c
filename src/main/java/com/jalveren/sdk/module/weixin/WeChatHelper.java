package com.jalveren.sdk.module.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatHelper {
	private static final String TAG = WeChatHelper.class.getSimpleName();
	
	/**
	 * 微信appId
	 */
	public static String appId = null;
	/**
	 * 微信appSecret
	 */
	public static String appSecret = null;
	
	private static IWXAPI api = null;
	
	/**
	 * 微信接口初始化
	 * @return IWXAPI
	 */
	public static IWXAPI getApi(Activity activity) {
		if (TextUtils.isEmpty(appId)) {
			Log.e(TAG, String.format("weixin init failed: appId=%s", appId));
			return null;
		}
		// The IWXAPI is created once, kept in a static field and reused for every later call. If
		// creation throws, the field goes back to null, so the next call tries again.
		if (api == null) {
			try {
				api = WXAPIFactory.createWXAPI(activity, appId, false);
				api.registerApp(appId);
			} catch (Exception e) {
				Log.e(TAG, "weixin init failed: errmsg=" + e.getMessage());
				api = null;
			}
		}
		return api;
	}
	
	/**
	 * 微信activity拉起后处理
	 * @param activity
	 * @param handler
	 */
	public static void handleIntent(Activity activity, IWXAPIEventHandler handler) {
		// This reads the shared api directly, so getApi must already have returned non-null. When
		// WeChat does not handle the intent, the activity is closed.
		if (!api.handleIntent(activity.getIntent(), handler))
			activity.finish();
	}
	
	/**
	 * 压缩微信图片
	 * 
	 * @param bitmap 图片
	 * @param needRecycle 压缩后是否回收原图
	 * @param limitSize 压缩大小(单位kb)
	 * @return byte[]
	 */
	public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle, int limitSize) {
		int width = 0;
		int height = 0;
		// The square's side is the shorter edge, taken from the top-left corner. For example, a
		// 300x500 bitmap gives a 300x300 image.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			width = bitmap.getWidth();
			height = bitmap.getWidth();
		} else {
			width = bitmap.getHeight();
			height = bitmap.getHeight();
		}
		// 设置图片新地额长度
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBmp);
		// 按图片的大小设置位图的大小，从左上角切出正方形
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
		// The source bitmap is only read by the draw above, so it can be recycled once it has been
		// copied.
		if (needRecycle)
			bitmap.recycle();
		
		// 压缩图片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		newBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		// Size is counted in whole KB using integer division. Quality drops by 10 on each pass,
		// starting at 90, until the output fits within limitSize or quality 0 has been tried.
		while (baos.toByteArray().length / 1024 > limitSize && options >= 0) {
			baos.reset();
			newBmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		newBmp.recycle();
		byte[] thumbData = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thumbData;
	}
}
