/*
 * Supplies ActivityBase with this game's settings. setSDKConfig copies channel, registration,
 * payment, network-mode, third-party-login and app-credential values from resources into
 * DataStore. getBaseConfig reads the same keys back into one JSON text for the callback.
 * CONFIG_KEYS must list exactly the keys setSDKConfig stores, or getBaseConfig reports a different
 * set. The splash layout, zero splash times and the module list from resources complete the launch
 * settings.
 */
package com.pelneria.yndh;

import android.content.res.Resources;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.proxy.bridge.ActivityBase;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.core.SDKCallback;

/**
 * The game's launcher activity: gives ActivityBase the channel settings, the splash and the modules.
 */
public class MainActivity extends ActivityBase {
    private static final String[] CONFIG_KEYS = {"channelId", "regId", "payId", "inOrOutInternet", "isThirdLogin", "weixin_appId", "weixin_appKey"};

    @Override
    public void setSDKConfig() {
        Resources res = getResources();
        DataStore dataStore = DataStore.getInstance();
        dataStore.put("channelId", res.getInteger(R.integer.channelId));
        dataStore.put("regId", res.getInteger(R.integer.regId));
        dataStore.put("payId", res.getInteger(R.integer.payId));
        dataStore.put("inOrOutInternet", res.getInteger(R.integer.inOrOutInternet));
        dataStore.put("isThirdLogin", res.getBoolean(R.bool.isThirdLogin));
        dataStore.put("weixin_appId", res.getString(R.string.weixinAppId));
        dataStore.put("weixin_appKey", res.getString(R.string.weixinAppSecret));
    }

    @Override
    public void getBaseConfig(SDKCallback callback) {
        JSONObject config = new JSONObject();
        for (String key : CONFIG_KEYS) {
            config.put(key, DataStore.getInstance().get(key));
        }
        // Always reports success, code 0, with the JSON text as the message.
        callback.onResult("", 0, config.toJSONString());
    }

    @Override
    public View getSplashView() {
        // Inflated without a parent, so the root's layout_ attributes are not applied here.
        return getLayoutInflater().inflate(R.layout.default_splash_view_gif, null);
    }

    @Override
    public int getMaxSplashTimeInMills() {
        return 0;
    }

    @Override
    public int getMinSplashTimeInMills() {
        return 0;
    }

    @Override
    public String getLoadModules() {
        return getString(R.string.loadModules);
    }

    @Override
    public boolean isReviewMode() {
        return false;
    }
}
