/*
 * Receives WeChat's callbacks and turns each one into a login, share or pay result that is passed
 * to the subclass's reportResult. On create and on each new intent, the activity gets the shared
 * IWXAPI from WeChatHelper and hands it the intent, which leads to onResp. onResp sends the
 * response to the error path or the success path by its type, then finishes the activity. A
 * login's auth code is turned into user info in one of two ways, chosen by useLocalApi: by calling
 * WeChat's OAuth endpoints directly, or through a relay server whose URL comes from manifest
 * metadata. Both ways end in loginWithUserInfo.
 */
package com.jalveren.sdk.module.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.model.LoginParams;
import com.jalveren.sdk.module.weixin.WeChatHelper;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.HttpRequestUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

public abstract class WXEntryActivityBase extends Activity implements IWXAPIEventHandler {
	private static final String TAG = WXEntryActivityBase.class.getSimpleName();
	
	/**
	 * Used only to check that WeChat is available; the calls themselves go through WeChatHelper's
	 * static instance.
	 */
	private IWXAPI api = null;
	
	/**
	 * kind is "login", "share" or "pay". In this class code is 0 for success, 1 for failure and
	 * -101 when the user cancels.
	 */
	public abstract void reportResult(String kind, int code, Object result);
	
	/**
	 * True sends the auth code straight to WeChat's OAuth endpoints; false sends it to the relay
	 * server named in the manifest metadata.
	 */
	public abstract boolean useLocalApi();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				 //设置标题栏不显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置无状态栏
		
		api = WeChatHelper.getApi(this);
		// WeChatHelper.handleIntent uses the helper's api, so it is skipped when getApi returned
		// null because appId is empty or initialization threw.
		if (api != null)
			WeChatHelper.handleIntent(this, this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// WeChatHelper.handleIntent reads activity.getIntent(), so the new intent must be stored
		// first or the old one would be handled again.
		setIntent(intent);
		if (api != null)
			WeChatHelper.handleIntent(this, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// No request type is handled; every incoming request is ignored.
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "weixin resp errCode = " + resp.errCode);
		if (resp.errCode != BaseResp.ErrCode.ERR_OK)
			handleErrorResp(resp);
		else
			handleAuthResp(resp);
		// The activity closes after every response, whatever its type or outcome.
		finish();
	}
	
	/**
	 * Only ERR_OK responses arrive here. Response types other than auth, share and pay report
	 * nothing.
	 */
	private void handleAuthResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			String code = ((SendAuth.Resp) resp).code;
			Log.i(TAG, "weixin auth resp code = " + code);
			// The direct path chains two requests: the code is exchanged for access_token and
			// openid, then those fetch the user profile.
			if (useLocalApi()) {
				Log.i(TAG, "weixin auth using local api");
				// 直连微信获取用户信息
				Map<String, Object> form = new HashMap<>();
				form.put("appid", AppUtil.sanitize(WeChatHelper.appId));
				form.put("secret", AppUtil.sanitize(WeChatHelper.appSecret));
				form.put("code", code);
				form.put("grant_type", "authorization_code");
				HttpRequestUtils.httpRequest("https://api.weixin.qq.com/sns/oauth2/access_token", form, null, new HttpRequestUtils.ResultCallback() {
					
					@Override
					public void onResult(int code, final String msg) {
						Log.i(TAG, "weixin get_access_token code = " + code);
						if (code != 0) {
							reportResult("login", 1, "weixin login failed: errmsg =" + msg);
							return;
						}
						// The token reply is kept so that it can be merged with the profile reply.
						// loginWithUserInfo reads access_token and openid, so the merged object
						// has to carry them.
						final JSONObject json = JSONObject.parseObject(msg);
						Map<String, Object> form = new HashMap<>();
						form.put("access_token", AppUtil.sanitize(json.getString("access_token")));
						form.put("openid", AppUtil.sanitize(json.getString("openid")));
						
						HttpRequestUtils.httpRequest("https://api.weixin.qq.com/sns/userinfo", form, null, new HttpRequestUtils.ResultCallback() {
							@Override
							public void onResult(int code, final String msg) {
								Log.i(TAG, "weixin get userinfo code = " + code + ", msg = " + msg);
								if (code != 0) {
									reportResult("login", 1, msg);
									return;
								}
								try {
									JSONObject userInfoReply = JSONObject.parseObject(msg);
									JSONObject userInfo = AppUtil.mergeUserInfo(json, userInfoReply);
									loginWithUserInfo(userInfo);
								} catch (Exception e) {
									reportResult("login", 1, "weixin login failed: errmsg =" + e.getMessage());
								}
							}
						});
					}
				});
				// Returning here keeps the relay path below from also running.
				return;
			}
			Log.i(TAG, "weixin auth using remote api");
			try {
				// 通过服务端转接，获取用户信息
				String url = AppUtil.getMetaData(this, "JALVEREN_STRONGAUTH_URL_KEY");
				Map<String, Object> body = new HashMap<>();
				body.put("code", code);
				body.put("appId", AppUtil.sanitize(WeChatHelper.appId));
				FormBody signedForm = HttpRequestUtils.buildSignedForm(url, body);
				HttpRequestUtils.httpRequest(url, null, signedForm, new HttpRequestUtils.ResultCallback() {
					
					@Override
					public void onResult(int code, String msg) {
						Log.i(TAG, "weixin login auth code = " + code);
						if (code != 0) {
							reportResult("login", 1, "weixin login failed: errmsg =" + msg);
							return;
						}
						try {
							JSONObject json = JSONObject.parseObject(msg);
							int serverCode = json.getIntValue("code");
							JSONObject data = json.getJSONObject("data");
							// With fastjson, a missing "code" reads as 0. So {"data":{...}} logs
							// in, while {"code":0} without data, or any nonzero code, reports
							// failure 1 with the whole reply.
							if (serverCode != 0 || data == null) {
								reportResult("login", 1, "weixin login failed: errmsg =" + msg);
								return;
							}
							loginWithUserInfo(data);
						} catch (Exception e) {
							reportResult("login", 1, "weixin login failed: errmsg =" + e.getMessage());
						}
					}
				});
				// The catch below handles only exceptions thrown before the request is sent, such
				// as from the metadata lookup or the form signing.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				reportResult("login", 1, "weixin login failed: errmsg =" + e.getMessage());
			}
		} else if (resp instanceof SendMessageToWX.Resp) {
			reportResult("share", 0, "weixin share succ");
		} else if (resp instanceof PayResp) {
			// A successful payment passes the request's extData back unchanged.
			reportResult("pay", 0, ((PayResp) resp).extData);
		}
	}
	
	private void loginWithUserInfo(JSONObject userInfo) {
		String uid = userInfo.getString("unionid");
		LoginParams params = new LoginParams();
		params.setUserId(uid);
		params.setUserId2(userInfo.getString("openid"));
		// getBytes() uses the platform default charset before Base64. If nickname is missing, this
		// throws; both callers catch the exception and report login failure 1 before any result is
		// sent.
		params.setNickname(Base64.encodeToString(userInfo.getString("nickname").getBytes(), Base64.NO_WRAP));
		params.setHeadImgUrl(userInfo.getString("headimgurl"));
		params.setAccessToken(userInfo.getString("access_token"));
		// The login result is reported before the analytics call, and that call's outcome is only
		// logged.
		reportResult("login", 0, params);
		
		// 补充统计
		JSONObject json = new JSONObject();
		json.put("umengEvent", "onProfileSignIn");
		json.put("provider", "weixin");
		json.put("userId", uid);
		JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("Umeng"), "doAction", json.toJSONString(), new SDKCallback() {
			
			@Override
			public void onResult(String module, int code, Object data) {
				Log.i(TAG, (String) data);
			}
		});
	}
	
	/**
	 * A user cancel reports -101 and any other error reports 1 with errCode and errStr. Unknown
	 * response types report nothing.
	 */
	private void handleErrorResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
				reportResult("login", -101, "weixin login failed: login cancel");
			else
				reportResult("login", 1, "weixin login failed: errcode=" + resp.errCode + ", errmsg =" + resp.errStr);
		} else if (resp instanceof SendMessageToWX.Resp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
				reportResult("share", -101, "weixin share failed: share cancel");
			else
				reportResult("share", 1, "weixin share failed: errcode=" + resp.errCode + ", errmsg =" + resp.errStr);
		} else if (resp instanceof PayResp) {
			if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
				reportResult("pay", -101, "weixin pay failed: pay cancel");
			else
				reportResult("pay", 1, "weixin pay failed: errcode=" + resp.errCode + ", errmsg =" + resp.errStr);
		}
	}
}
