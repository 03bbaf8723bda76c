package com.pelneria.yndh.wxapi;

import com.jalveren.proxy.bridge.GameBridge;
import com.jalveren.sdk.module.view.WXEntryActivityBase;

public class WXEntryActivity extends WXEntryActivityBase {
	
	@Override
	public void reportResult(String mResult, int resID, Object info)
	{
		// Only resID and info reach the game; mResult is never forwarded.
		GameBridge.callGame("bingWechat", resID, info);
	}

	@Override
	public boolean useLocalApi(){
		return false;
	}
}
