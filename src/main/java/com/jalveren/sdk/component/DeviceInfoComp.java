/*
 * Startup component that stores the result of DeviceUtil.getDeviceInfo under the DataStore key
 * "deviceInfo" and then reports success with error 0; afterStart and stop are empty.
 */
package com.jalveren.sdk.component;

import android.app.Activity;

import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.core.Component;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.util.DeviceUtil;

public class DeviceInfoComp extends Component {

    public DeviceInfoComp() {
    }

    @Override
    public void start(Activity activity, String data, SDKCallback callback) {
        DataStore dataStore = DataStore.getInstance();
        dataStore.put("deviceInfo", DeviceUtil.getDeviceInfo(activity));
        // Error 0 lets JalverenCore.startComponents count this component as started.
        callback.onResult("", 0, "DeviceInfoComp started");
    }

    @Override
    public void afterStart(Activity activity, SDKCallback callback) {

    }

    @Override
    public void stop(Activity activity, SDKCallback callback) {

    }
}
