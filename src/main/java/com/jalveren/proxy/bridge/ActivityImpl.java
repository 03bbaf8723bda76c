/*
 * Cocos2d-x activity that keeps the most recently created instance in a static field and exposes
 * the engine's frame layout as rootView.
 */
package com.jalveren.proxy.bridge;

import android.os.Bundle;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ActivityImpl extends Cocos2dxActivity {
    private static ActivityImpl instance = null;
    protected ViewGroup rootView;

    public static ActivityImpl getContext() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        rootView = mFrameLayout;
        setKeepScreenOn(true);
    }
}
