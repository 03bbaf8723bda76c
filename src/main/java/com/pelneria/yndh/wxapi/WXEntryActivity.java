package com.pelneria.yndh.wxapi;

import com.jalveren.proxy.bridge.GameBridge;
import com.jalveren.sdk.module.view.WXEntryActivityBase;

public class WXEntryActivity extends WXEntryActivityBase {
	
	@Override
	public void reportResult(String kind, int code, Object result)
	{
		// Only code and result reach the game; kind is never forwarded.
		GameBridge.callGame("bingWechat", code, result);
	}

	@Override
	public boolean useLocalApi(){
		return false;
	}
}
