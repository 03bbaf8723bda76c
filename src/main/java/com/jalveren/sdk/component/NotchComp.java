/*
 * Startup component that stores NotchHelper's notch height for the activity under the DataStore
 * key "notchHeight", then reports success; afterStart and stop are empty.
 */
package com.jalveren.sdk.component;

import android.app.Activity;

import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.core.Component;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.util.NotchHelper;

public class NotchComp extends Component {

    public NotchComp() {

    }

    @Override
    public void start(Activity activity, String data, SDKCallback callback) {
        DataStore dataStore = DataStore.getInstance();
        dataStore.put("notchHeight", NotchHelper.getNotchHeight(activity));
        // Reported from inside start, so this counts toward the startComponents total before start
        // returns.
        callback.onResult("", 0, "NotchComp started");
    }

    @Override
    public void afterStart(Activity activity, SDKCallback callback) {

    }

    @Override
    public void stop(Activity activity, SDKCallback callback) {

    }
}
