/*
 * Adapts the JalverenSDK lifecycle and account calls to the Vivo union SDK, reporting each outcome
 * through the caller's SDKCallback as a status code (0 success, 1 failure here) and a result
 * object. onAppCreate initialises Vivo before login, login goes to LoginCtrl, and pay and the
 * sign-off event are routed by class name through invokeSDKMethod.
 */
package com.jalveren.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.impl.ctrl.LoginCtrl;
import com.jalveren.sdk.util.AppUtil;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * Vivo integrates JalveRen SDK
 *
 */
public class JalverenSDKImpl extends JalverenSDK {

	private static final String TAG = JalverenSDKImpl.class.getSimpleName();

	@Override
	public void setSDKTag(Context context, String params, SDKCallback callback) {
		// Stores under key "sdkTag" a tag AppUtil builds from this module's sdkTag and moduleName
		// strings; params and callback go unused and no result is reported.
		DataStore.getInstance().put("sdkTag",AppUtil.buildSdkTag(context.getResources().getString(R.string.sdkTag),context.getResources().getString(R.string.moduleName)));
	}

	/**
	 * @param params		 params 扩展参数，json格式
	 * vivo 生命周期-提前初始化
	 */
	@Override
	public void onAppCreate(Context context,final String params, SDKCallback callback) {
		// An "appid=" prefix in the metadata is stripped, so "appid=12345" yields "12345";
		// LoginCtrl and PayCtrl strip it the same way.
		String appId = AppUtil.getMetaData(context, "vivo.appid").replace("appid=", "");
		Log.i(TAG,"vivo appid="+appId);
		VivoUnionSDK.initSdk(context,appId, false);
		callback.onResult("",0,"vivo application created");
		Log.i(TAG,"vivo application created");
	}

    @Override
    public void init(Activity activity, String params, SDKCallback callback) {
		Log.i(TAG,"vivo sdk init start");
		// Vivo was already initialised in onAppCreate, so success is reported at once.
		callback.onResult("",0,"vivo sdk init succ");
    }

	/**
	 * @param params		 params 扩展参数，json格式
	 * vivo 登录
	 * */
	@Override
	public void login(Activity activity, String params, SDKCallback callback) {
		Log.i(TAG,"vivo login start");
		LoginCtrl.getInstance().doCtrl(activity, params, callback);
	}

	/**
	 * @param params		 参数，json格式
	 * */
	@Override
	public void logout(Activity activity, String params, SDKCallback callback) {
		Log.i(TAG,"vivo logout start");
		//事件上报登出
		JSONObject reqInfo = new JSONObject();
		reqInfo.put("umengEvent","onProfileSignOff");
		// The sign-off event's reply is only logged; logout is reported as success straight after,
		// whatever that module does.
		JalverenSDK.invokeSDKMethod(activity,AppUtil.getSdkClassName("Umeng"), "doAction", reqInfo.toJSONString(), new SDKCallback() {
			@Override
			public void onResult(String message, int errorCode, Object o) {
				Log.i(TAG,(String) o);
			}
		});
		callback.onResult("",0,"vivo logout succ");
	}

	/**
	 * vivo 支付
	 */
	@Override
	public void pay(Activity activity, String params, SDKCallback callback) {
		Log.i(TAG,"common pay start params= "+params);
		// The "AllPay" module gets the caller's callback and reports the pay result itself; only
		// an exception while dispatching becomes code 1 here.
		try{
				//联运计费
				JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("AllPay"), "doAction",params, callback);
		}catch(Exception e) {
			e.printStackTrace();
			callback.onResult("",1,"pay failed: errmsg="+e.getMessage());
		}
	}

	/**
	 * vivo 退出游戏
	 * */
	@Override
    public void exit(final Activity activity, String params, final SDKCallback callback) {
		Log.i(TAG,"vivo exit start");
        VivoUnionSDK.exit(activity, new VivoExitCallback() {

            @Override
            public void onExitConfirm() {
                // Process kill is reported before success, and onExitCancel reports nothing, so a
                // cancelled exit leaves the callback uncalled.
                reportKillProcess(activity, new SDKCallback() {

					@Override
					public void onResult(String msg, int statusCode, Object o) {
						Log.i(TAG,(String) o);
					}
				});
				callback.onResult("",0,"vivo exit succ");
            }

            @Override
            public void onExitCancel() {
            }
        });
    }

	@Override
	public void onCreate(Activity activity, String params) {
		super.onCreate(activity, params);
		Log.i(TAG,"vivo sdk onCreate");
	}
}
