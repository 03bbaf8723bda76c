/*
 * Startup component that collects app identity into the shared DataStore: an SDK tag built from
 * the sdkVersion and sdkName string resources, the version name and code, and the package name.
 * start reports success as soon as the four puts finish, and afterStart and stop do nothing.
 */
package com.jalveren.sdk.component;

import android.app.Activity;

import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.R;
import com.jalveren.sdk.core.Component;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.util.AppUtil;

public class AppInfoComp extends Component {

    public AppInfoComp() {

    }

    @Override
    public void start(Activity activity, String data, SDKCallback callback) {
        DataStore dataStore = DataStore.getInstance();
        dataStore.put("sdkTag", AppUtil.buildSdkTag(activity.getResources().getString(R.string.sdkVersion), activity.getResources().getString(R.string.sdkName)));
        dataStore.put("versionName", AppUtil.getVersionName(activity));
        dataStore.put("versionCode", AppUtil.getVersionCode(activity));
        dataStore.put("packageName", activity.getPackageName());
        callback.onResult("", 0, "AppInfoComp started");
    }

    @Override
    public void afterStart(Activity activity, SDKCallback callback) {

    }

    @Override
    public void stop(Activity activity, SDKCallback callback) {

    }
}
