/*
 * Runs startup for the Cocos2d-x activity. onCreate stores the SDK tag, builds the shared handler,
 * shows the splash view and asks the subclass for its config. The config callback then initialises
 * the SDK, requests startup permissions, loads modules and components, and sends the tracking init
 * report, whose success triggers the device report. The handler and DataStore carry state between
 * these steps: handler message 1 marks the engine ready and tries to hide the splash, permission
 * results store deviceInfo, and hideSplash reads isAllPermsGranted when forcePerms is set. An
 * orientation listener and a connectivity receiver push rotation and network changes to the game
 * through GameBridge.callGame.
 */
package com.jalveren.proxy.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.proxy.R;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.NotProguard;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.model.DeviceInfo;
import com.jalveren.sdk.util.ApkInstaller;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.DeviceUtil;
import com.jalveren.sdk.util.PermissionHelper;
import com.jalveren.sdk.util.PhotoPicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class ActivityBase extends ActivityImpl implements NotProguard {
    private static final String TAG = ActivityBase.class.getSimpleName();
    /**
     * Static, and replaced by createHandler on every onCreate. showSplash posts to it and
     * PermissionHelper receives it, so createHandler must run before showSplash or those calls
     * would meet a null handler.
     */
    static Handler handler = null;
    /**
     * Static, so a value derived from the GIF in showSplash stays for later instances of the
     * activity. It is read only when getMinSplashTimeInMills returns 0.
     */
    private static int minSplashTime = 3000; //默认最少显示3s
    private View splashView = null;
    private long splashStartTime = 0; //启动页开始时刻
    private OrientationEventListener orientationListener; //屏幕旋转监听器
    /**
     * Holds a display rotation value (0 to 3), seeded in setupOrientationListener. The listener
     * compares against it, so the game is told only when the value actually changes.
     */
    private int currentRotation = 1; //当前屏幕旋转方向
    private ConnectivityManager connectivityManager; // 连接管理器
    private NetworkInfo networkInfo;  // 活动网络信息
    /**
     * The receiver compares each new connection type with this value, so repeated broadcasts for
     * the same type send no new notification.
     */
    private int lastConnType = -1; //上次的连接类型，-1表示无网络连接
    /**
     * Set by checkNetworkState and notifyNetworkChanged, and returned by getNetworkType.
     */
    private int currentNetworkType = 0;  //网络类型：0-无网络; 1-wifi; 2-mobile; 3-others.
    private NetworkChangeReceiver networkReceiver;    //网络改变监听器
    /**
     * Read by requestPermissions, so it must be set before the config callback reaches that call.
     * When it is set, hideSplash also keeps the splash until permissions are granted.
     */
    private boolean forcePerms = false; //强制启动APP并授权

    /**
     * Cleared in requestPermissions unless JalverenSDK.showCustomPermissionDialog is set, and
     * entries from addPermissions are dropped with it.
     */
    private List<String> requiredPermissions = new ArrayList<String>() {
        {
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.READ_PHONE_STATE);
        }
    };

    /**
     * 启动最高时间: 10000 毫秒
     */
    private static final int MAX_SPLASH_TIME = 10000;

    /**
     * 获取当前Activity
     */
    public static Activity getActivity() {
        // Returns the instance most recently stored by ActivityImpl.onCreate, so it is null until
        // an activity has been created.
        return getContext();
    }

    /**
     * 强制启动APP并授权
     */
    public void enableForcePerms() {
        forcePerms = true;
    }

    /**
     * Add customize permissions
     */
    public void addPermissions(List<String> permissions) {
        // Duplicates are kept as given. Entries only reach the startup request if they are added
        // before requestPermissions runs in the config callback.
        requiredPermissions.addAll(permissions);
    }

    /**
     * Empty all permissions
     */
    public void emptyPermissions() {
        requiredPermissions.clear();
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: ActivityImpl.onCreate sets rootView and the static instance, which
        // showSplash and getActivity depend on.
        super.onCreate(savedInstanceState);
        // Stores sdkTag before anything reads it; reportDevice later casts this value to
        // JSONObject.
        putSdkTag();
        createHandler();
        showSplash(); // 显示启动屏
        setSDKConfig();
        // The rest of startup runs inside this callback, at whatever time and on whatever thread
        // the subclass invokes it. biz and code are ignored, and data is cast to String and passed
        // to both initSdk and startComponents.
        getBaseConfig(new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                String config = (String) data;
                //注入app名称和屏幕方向
                DataStore.getInstance().put("appName", AppUtil.getAppName(ActivityImpl.getContext()));
                DataStore.getInstance().put("screenOrientation",AppUtil.getScreenOrientation(ActivityBase.getActivity()));
                initSdk(config);
                // Startup permissions use request code 30000, or 40000 when forcePerms is set.
                // Their result stores deviceInfo, which reportDevice reads.
                requestPermissions();
                loadModules();
                loadComponents();
                startComponents(config);
                // Runs last. The device report is only sent from within the init report's
                // callback.
                reportInit();
            }
        });
        // These run as soon as getBaseConfig returns, which may be before its callback if the
        // subclass answers later.
        setupOrientationListener();
        registerNetworkReceiver();
        // Forwards onCreate by class name with an empty argument; the other lifecycle overrides
        // use the same pattern.
        JalverenSDK.invokeLifecycleMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onCreate", "");
    }

    private void putSdkTag() {
        DataStore.getInstance().put("sdkTag", AppUtil.buildSdkTag(getResources().getString(R.string.proxyVersion), getResources().getString(R.string.proxyName)));
    }

    /**
     * 客户端统计初始化上传
     */
    private void reportInit() {
        DataStore dataStore = DataStore.getInstance();
        // Without a trackingGameId, neither the init report nor the device report is sent.
        Object gameId = dataStore.get("trackingGameId");
        if (gameId == null) {
            Log.w(TAG, "tracking gameid is null");
            return;
        }
        JSONObject params = new JSONObject();
        params.put("type", "init");
        // trackingGameId must be stored as a String, or this cast throws.
        params.put("gameId", (String) gameId);
        JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("Tracking"), "doAction", params.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
                // The device report follows only a result code of 0.
                if (code != 0) {
                    return;
                }
                reportDevice();
            }
        });
    }

    /**
     * 客户端统计设备上传
     */
    private void reportDevice() {
        DataStore dataStore = DataStore.getInstance();
        int channelId = 0;
        // channelId defaults to 0 unless the store holds an Integer under that key.
        if (dataStore.get("channelId") != null && dataStore.get("channelId") instanceof Integer) {
            channelId = (int)dataStore.get("channelId");
        }
        // Stored in onRequestPermissionsResult for request codes 30000 and 40000; read now if that
        // has not come yet.
        DeviceInfo info = (DeviceInfo) dataStore.get("deviceInfo");
        if (info == null) {
            info = DeviceUtil.getDeviceInfo(this);
        }
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("channelId", channelId);
        deviceInfo.put("versionName", dataStore.get("versionName"));
        // sdkTag is sent as a JSON string nested inside the content object.
        deviceInfo.put("sdkTag", ((JSONObject) dataStore.get("sdkTag")).toJSONString());
        // Each device text field passes through AppUtil.encode; networkType is sent as is.
        deviceInfo.put("imei", AppUtil.encode(info.getImei()));
        deviceInfo.put("mobileBrand", AppUtil.encode(info.getBrand()));
        deviceInfo.put("mobileMode", AppUtil.encode(info.getModel()));
        deviceInfo.put("sdkVersion", AppUtil.encode(info.getSdkVersion()));
        // Arrays.toString turns the ABI array into one string of the form "[a, b]" before
        // encoding.
        deviceInfo.put("abis", AppUtil.encode(Arrays.toString(info.getAbis())));
        deviceInfo.put("networkType", info.getNetType());
        deviceInfo.put("platform", 1);
        deviceInfo.put("country", "");
        deviceInfo.put("city", "");
        JSONObject params = new JSONObject();
        params.put("type", "device");
        params.put("content", deviceInfo);
        JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("Tracking"), "doAction", params.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
            }
        });
    }

    private void requestPermissions() {
        // With the custom dialog off, the list is emptied and an empty array is still requested
        // under the startup code.
        if (!JalverenSDK.showCustomPermissionDialog) {
            emptyPermissions();
        }
        String[] permissions = requiredPermissions.toArray(new String[0]);
        // Startup requests use code 30000, or 40000 with forcePerms. onRequestPermissionsResult
        // matches on exactly these codes.
        PermissionHelper.requestPermissions(this, handler, permissions, forcePerms ? 40000 : 30000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Each guard covers the case where onCreate did not reach setup. Listener and receiver are
        // released before onDestroy is forwarded.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        JalverenSDK.invokeLifecycleMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onDestroy", "");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null) {
            // onPause disables the listener, so it is enabled again here when the sensor allows
            // it.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }
        JalverenSDK.invokeLifecycleMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onResume", "");
        JSONObject params = new JSONObject();
        params.put("umengEvent", "onResume");
        // Umeng gets the onResume event name. TouTiao gets type 4 here, while the pause path sends
        // 3.
        JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("Umeng"), "doAction", params.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
            }
        });

        JSONObject toutiaoParams = new JSONObject();
        toutiaoParams.put("type", 4);
        JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("TouTiao"), "doAction", toutiaoParams.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        JalverenSDK.invokeLifecycleMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onPause", "");
        JSONObject params = new JSONObject();
        params.put("umengEvent", "onPause");
        JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("Umeng"), "doAction", params.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
            }
        });

        JSONObject toutiaoParams = new JSONObject();
        toutiaoParams.put("type", 3);
        JalverenSDK.invokeSDKMethod(this, AppUtil.getSdkClassName("TouTiao"), "doAction", toutiaoParams.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
            }
        });
    }

    private void createHandler() {
        // Created on the main thread in onCreate, so messages and posted runnables run on the UI
        // thread, where hideSplash removes views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sets isEngineReady and tries to hide the splash; hideSplash may still defer
                    // removal or keep the splash.
                    case 1:
                        DataStore.getInstance().setFlag("isEngineReady");
                        hideSplash();
                        break;
                    // These what values are the same numbers used as request codes in
                    // onRequestPermissionsResult and onActivityResult.
                    case 20007:
                        // camera
                        PhotoPicker.openCamera(ActivityBase.this);
                        break;
                    case 20009:
                        GameBridge.callGame("getPhoto", 1, "get photo failed: permission denied by user");
                        break;
                    case 20010:
                        // chooser
                        PhotoPicker.openGallery(ActivityBase.this);
                        break;
                    case 20011:
                        // install apk
                        ApkInstaller.installOnUiThread(ActivityBase.this, ApkInstaller.apkPath);
                        break;
                    // Code 40000 reports a TouTiao event of type 0.
                    case 40000:
                        reportTouTiaoStart(ActivityBase.this);
                        break;
                }
            }
        };
    }

    private void reportTouTiaoStart(Activity activity) {
        JSONObject params = new JSONObject();
        params.put("type", 0);
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("TouTiao"), "doAction", params.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, (String) data);
            }
        });
    }

    /**
     * 通过getSplashView获取启动屏，显示在预定义的布局当中
     */
    private void showSplash() {
        splashView = getSplashView();
        // With no splash view or root view, nothing is added and no timeout is posted.
        if (splashView == null || rootView == null) {
            return;
        }
        GifImageView giv = splashView.findViewById(R.id.logo_gif);
        if (giv != null) {
            try {
                // On IOException the splash is shown without the animation, and minSplashTime
                // keeps its current value.
                final GifDrawable gif = new GifDrawable(getResources(), R.drawable.jalveren_logo_anim);
                gif.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int loopNumber) {
                        // Stopping on the first completed loop keeps the logo from replaying.
                        gif.stop();
                    }
                });
                int duration = gif.getDuration();
                if (duration > 0) {
                    // Example: a GIF lasting 2000 ms sets minSplashTime to 3000, so the splash
                    // outlasts the animation by one second.
                    minSplashTime = duration + 1000;
                }
                giv.setImageDrawable(gif);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // hideSplash measures the elapsed display time from this moment.
        splashStartTime = System.currentTimeMillis();
        RelativeLayout.LayoutParams splashParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(splashView, splashParam);
        // 给定一个最大显示时间，超时后尝试隐藏启动屏
        long maxTime = getMaxSplashTimeInMills();
        // A removal attempt only, subject to the checks in hideSplash. Example: with
        // getMaxSplashTimeInMills returning 0, it fires after 10000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        }, maxTime != 0 ? maxTime : MAX_SPLASH_TIME);
    }

    private void hideSplash() {
        // splashView is set to null once removed, so later calls from the handler or the timeout
        // do nothing.
        if (splashView == null || rootView == null) {
            return;
        }

        // 权限同意以后才能继续
        if (forcePerms) {
            DataStore dataStore = DataStore.getInstance();
            // With forcePerms set, the splash stays until the store reports all permissions
            // granted.
            boolean isAllPermsGranted = dataStore.getBoolean("isAllPermsGranted");
            if (!isAllPermsGranted) {
                return;
            }
        }

        // 实际显示时长，不足最少显示时长时延迟移除
        long actualTime = System.currentTimeMillis() - splashStartTime;
        // The subclass value wins unless it is 0, in which case the default or the GIF-derived
        // minSplashTime is used.
        final long minTime = getMinSplashTimeInMills() != 0 ? getMinSplashTimeInMills() : minSplashTime;
        // Example: shown for 1200 ms with minTime 3000, removal is posted 1800 ms later.
        if (actualTime >= minTime) {
            rootView.removeView(splashView);
            splashView = null;
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because another path may have removed the splash during the delay.
                if (splashView == null || rootView == null) {
                    return;
                }
                rootView.removeView(splashView);
                splashView = null;

            }
        }, minTime - actualTime);
    }

    /**
     * 初始化SDK
     */
    private void initSdk(String config) {
        JalverenSDK.invokeSDKMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "init", config, new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.i(TAG, "sdk init result: code=" + code + ", msg=" + data.toString());
                // isSDKInited is set only on code 0; other codes are just logged.
                if (code == 0) {
                    DataStore.getInstance().setFlag("isSDKInited");
                }
            }
        });
    }

    /**
     * 加载业务模块包(模块生命周期)
     */
    private void loadModules() {
        // getContext is the static instance from ActivityImpl.
        JalverenSDK.loadModules(getContext(), getLoadModules());
    }

    /**
     * 加载组件包(插件生命周期)
     */
    private void loadComponents() {
        // Always loads JalverenSDK.DEFAULT_LOAD_COMPONENTS; no subclass hook applies here.
        JalverenSDK.loadComponents(getContext(), JalverenSDK.DEFAULT_LOAD_COMPONENTS);
    }

    /**
     * 启动组件
     */
    private void startComponents(String config) {
        JalverenSDK.startComponents(getContext(), config, new SDKCallback() {
            @Override
            public void onResult(String biz, int code, Object data) {
                Log.d(TAG, "code=" + code + ", msg=" + data);
            }
        });
    }

    /**
     * 启动屏幕旋转监听，通知Game端重新调整
     */
    private void setupOrientationListener() {
        // Seeds currentRotation, so the first listener event at the same rotation notifies
        // nothing.
        currentRotation = getWindowManager().getDefaultDisplay().getRotation();
        final DataStore dataStore = DataStore.getInstance();
        // The store starts at 270 and "right" in reverse landscape, else at 90 and "left".
        dataStore.put("rotation", currentRotation == 3 ? 270 : 90);
        dataStore.put("orientation", currentRotation == 3 ? "right" : "left");
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Events without a known orientation are ignored.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // 获取当前屏幕的旋转角度
                int currRotation = getWindowManager().getDefaultDisplay().getRotation();
                if (currentRotation == currRotation) {
                    return;
                }
                currentRotation = currRotation;
                JSONObject params = new JSONObject();
                try {
                    // Rotation 1 maps to 90 and "left"; every other value, including 0 and 2, maps
                    // to 270 and "right".
                    int rotation = (currentRotation == 1) ? 90 : 270;
                    String direction = currentRotation == 1 ? "left" : "right";
                    dataStore.put("rotation", rotation);
                    dataStore.put("orientation", direction);
                    params.put("rotation", rotation);
                    params.put("orientation", direction);
                    // 同时告知刘海屏高度
                    params.put("notchHeight", dataStore.get("notchHeight"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even if building params failed, in which case the params may be partly
                // filled.
                GameBridge.callGame("onOrientationChanged", 0, params);
            }
        };
        // Same enable-or-disable choice as in onResume.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Create network change listener receiver
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // Sets connectivityManager, which the receiver needs; until then the receiver returns
        // early.
        checkNetworkState();
    }

    /**
     * Get current network type
     */
    public int getNetworkType() {
        return currentNetworkType;
    }

    /**
     * Check current network state
     */
    private void checkNetworkState() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // A connected network only updates currentNetworkType without notifying the game.
                // Recording its type keeps the receiver from announcing it again.
                lastConnType = networkInfo.getType();
                int netType = 3;
                switch (lastConnType) {
                    case -1:
                        //loss net
                        netType = 0;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        //mobile net
                        netType = 2;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        //wifi net
                        netType = 1;
                        break;
                    default:
                        //others
                        netType = 3;
                }
                currentNetworkType = netType;
            } else {
                // Having no connection at startup is announced to the game as a loss.
                lastConnType = -1;
                //current network has been changed to -1
                notifyNetworkChanged(lastConnType);
            }
        }
    }

    /**
     * Notify game of the network connection change
     */
    private void notifyNetworkChanged(int networkType) {
        // Maps a ConnectivityManager type to the game's code and text. Example: TYPE_WIFI gives 1
        // and "wifi", -1 gives 0, and a type not listed gives 3 and "others".
        int netType = 0;
        String netDesc = "";
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                //mobile net
                netType = 2;
                netDesc = "mobile";
                break;
            case ConnectivityManager.TYPE_WIFI:
                //wifi net
                netType = 1;
                netDesc = "wifi";
                break;
            case -1:
                //loss net
                netType = 0;
                netDesc = "loss network connection";
                break;
            default:
                //others
                netType = 3;
                netDesc = "others";
        }
        // Keeps getNetworkType in step with what the game was told.
        currentNetworkType = netType;
        JSONObject params = new JSONObject();
        try {
            params.put("networkType", netType);
            params.put("networkState", netDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameBridge.callGame("onNetworkChanged", 0, params);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        private NetworkChangeReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Null until checkNetworkState has run.
                if (connectivityManager == null) {
                    return;
                }
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    //current network loss net
                    notifyNetworkChanged(-1);
                    lastConnType = -1;
                } else {
                    int connType = networkInfo.getType();
                    // Example: switching from wifi to mobile notifies once, and further broadcasts
                    // that still report mobile are ignored.
                    if (lastConnType != connType) {
                        //current network has been changed! get current network type!
                        Log.w(TAG, "network type has been changed: connType=" + connType);
                        notifyNetworkChanged(connType);
                        //record current connection type
                        lastConnType = connType;
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //处理权限请求结果
        if (requestCode == 20007 || requestCode == 20008 || requestCode == 20010 || requestCode == 20011 || requestCode == 40000) {
            PermissionHelper.handleRequestResult(this, handler, ((requestCode == 40000) || forcePerms), requestCode, permissions, grantResults);
        }

        // 30000 is the startup request from requestPermissions, 40000 the forced one. Both codes
        // refresh deviceInfo and send onPermsGranted, whatever the grant results are.
        if (requestCode == 30000 || requestCode == 40000) {
            DataStore.getInstance().put("deviceInfo", DeviceUtil.getDeviceInfo(this));
            GameBridge.callGame("onPermsGranted", 0, BridgeMethods.getSdkInfo(getActivity()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both extra-method targets get the same JSON and the original intent.
        super.onActivityResult(requestCode, resultCode, data);
        // 分享回调
        JSONObject params = new JSONObject();
        params.put("requestCode", requestCode);
        params.put("resultCode", resultCode);
        JalverenSDK.invokeExtraMethod(this, AppUtil.getSdkClassName("QQShare"), "onActivityResult", params.toJSONString(), data);
        JalverenSDK.invokeExtraMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onActivityResult", params.toJSONString(), data);

        // 相机相册回调
        PhotoPicker.onActivityResult(this, requestCode, resultCode, data);
        // 安装包权限
        if (requestCode == 20011 && Build.VERSION.SDK_INT >= 26) {
            if (getPackageManager().canRequestPackageInstalls()) {
                ApkInstaller.installOnUiThread(this, ApkInstaller.apkPath);
            } else {
                Toast.makeText(this, "安装包打开失败，无安装权限", Toast.LENGTH_SHORT).show();
            }
        }
        // 从设置页返回后重新请求相关权限
        if (requestCode == 20007 || requestCode == 20008 || requestCode == 20010 || requestCode == 40000) {
            // A list is built only for 20007 and 40000. For 20008 and 20010 it stays null and
            // nothing is requested again.
            List<String> permissions = null;
            switch (requestCode) {
                case 20007:
                    permissions = new ArrayList<String>() {
                        {
                            add(Manifest.permission.CAMERA);
                        }
                    };
                    break;
                case 40000:
                    permissions = new ArrayList<String>() {
                        {
                            add(Manifest.permission.READ_PHONE_STATE);
                        }
                    };
                    break;
            }
            if (permissions != null) {
                // The same request code is reused, so the result comes back through
                // onRequestPermissionsResult to the matching branch.
                PermissionHelper.requestPermissions(this, handler, permissions.toArray(new String[0]), requestCode);
                return;
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is forwarded with an empty string argument.
        JalverenSDK.invokeExtraMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onNewIntent", "", intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        JalverenSDK.invokeLifecycleMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onAttachedToWindow", "");
    }

    /**
     * Startup after the splash only continues when the subclass invokes the callback with a String
     * as data.
     */
    public abstract void getBaseConfig(SDKCallback callback);

    /**
     * @return 启动页视图，为null时不显示启动页
     */
    public abstract View getSplashView();

    /**
     * 设置sdk的基本信息
     */
    public abstract void setSDKConfig();

    /**
     * @return 返回最大启动时长，为0时使用默认值
     */
    public abstract int getMaxSplashTimeInMills();

    /**
     * @return 返回至少启动时长，为0时使用默认值
     */
    public abstract int getMinSplashTimeInMills();

    /**
     * @return 预加载模块名称
     */
    public abstract String getLoadModules();

    /**
     * @return true if the application is in review mode.
     */
    public abstract boolean isReviewMode();
}
