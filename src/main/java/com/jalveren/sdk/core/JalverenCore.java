/*
 * Reflection-based engine that builds components and modules from class names and routes calls
 * into them. loadComponents creates components into a list kept in DataStore under
 * "loadedComponents", and startComponents starts them together. loadModules creates modules,
 * caches each in DataStore under its full class name, starts them and flags the ones that started.
 * invokeSDKMethod, invokeLifecycleMethod and invokeExtraMethod look a method up by name and fixed
 * parameter types, reuse the cached instance for that class or create and cache one, then invoke
 * it.
 */
package com.jalveren.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jalveren.sdk.DataStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * SDK核心引擎，负责组件、模块的加载，以及主动调用和回调
 */
public class JalverenCore implements NotProguard {
    private static final String TAG = JalverenCore.class.getSimpleName();

    /**
     * Full class names of the four bundled components, in the order startComponents starts them if
     * they are passed to loadComponents.
     */
    public static final String[] DEFAULT_LOAD_COMPONENTS = {
            "com.jalveren.sdk.component.LocationComp",
            "com.jalveren.sdk.component.AppInfoComp",
            "com.jalveren.sdk.component.DeviceInfoComp",
            "com.jalveren.sdk.component.NotchComp"
    };

    /**
     * 加载组件
     * @param activity
     * @param loadComponents
     */
    public static void loadComponents(Activity activity, String[] loadComponents) {
        // The list is created once and then appended to, so a second call with the same names adds
        // second instances that startComponents also starts.
        if (DataStore.getInstance().get("loadedComponents") == null) {
            DataStore.getInstance().put("loadedComponents", new ArrayList<Component>());
        }
        List<Component> comps = (ArrayList<Component>)DataStore.getInstance().get("loadedComponents");

        for (String compName : loadComponents) {
            try {
                // A missing class, a class that is not a Component, or one without an accessible
                // no-argument constructor is logged and skipped; the remaining names still load.
                Component comp = (Component)Class.forName(compName).newInstance();
                comps.add(comp);
            }
            catch (Exception e) {
                Log.e(TAG,"failed to load " + compName + " component");
            }
        }
    }

    /**
     * 启动组件
     * @param activity
     * @param data
     * @param callback
     */
    public static void startComponents(final Activity activity, final String data, final SDKCallback callback) {
        if (DataStore.getInstance().get("loadedComponents") == null) {
            Log.w(TAG,"no components need start");
            return;
        }
        List<Component> comps = (ArrayList<Component>)DataStore.getInstance().get("loadedComponents");
        // The latch is never awaited; it serves as a thread-safe count of components still to
        // report success. With an empty list, no callback is made at all.
        final CountDownLatch latch = new CountDownLatch(comps.size());

        for (int i = 0; i < comps.size(); i++) {
            Component comp = comps.get(i);
            comp.start(activity, data, new SDKCallback() {
                @Override
                public void onResult(String actionId, int error, Object in) {
                    // An error forwards error 1 with the component's message and does not count
                    // down, so the final success result is then never sent.
                    if (error != 0) {
                        Log.e(TAG, (String) in);
                        callback.onResult("", 1, in);
                    } else {
                        latch.countDown();
                        Log.i(TAG, in.toString());
                        // With the four default components, each calling back from inside start,
                        // the count goes 3, 2, 1, 0, and the success result is sent during
                        // NotchComp.start.
                        if (latch.getCount() == 0) {
                            callback.onResult("", 0, "all of components started");
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载模块
     * @param activity
     * @param loadModulesString
     */
    public static void loadModules(final Activity activity, String loadModulesString) {
        Log.i(TAG, "loadModules loadModulesString=  " + loadModulesString);

        if(!TextUtils.isEmpty(loadModulesString)) {
            // Takes comma-separated simple class names under com.jalveren.sdk.module without
            // trimming, so "A, B" looks up " B". A null or empty string loads nothing.
            String[] loadModules = loadModulesString.split(",");
            final CountDownLatch latch = new CountDownLatch(loadModules.length);

            for (String fModule : loadModules) {
                // Example: "Foo" becomes "com.jalveren.sdk.module.Foo".
                String className = "com.jalveren.sdk.module." + fModule;

                try {
                    Module module = (Module)Class.forName(className).newInstance();
                    // Cached under the full class name before start, so invokeSDKMethod and the
                    // lifecycle calls reuse this instance.
                    DataStore.getInstance().put(className, module);
                    // setSDKTag runs before start with the activity as its context, and start gets
                    // null data.
                    module.setSDKTag(activity);
                    module.start(activity, null, new SDKCallback() {
                        @Override
                        public void onResult(String actionId, int error, Object in) {
                            if (error != 0) {
                                Log.e(TAG, (String)in);
                            }
                            else {
                                latch.countDown();
                                Log.i(TAG, in.toString());
                                // Only a successful start marks the module under its simple name,
                                // the key invokeSDKMethod checks with getBoolean; a failed start
                                // leaves the module refused.
                                DataStore.getInstance().setFlag(fModule);
                                Log.i(TAG, "loadModules fModule=  " + fModule);
                                // A module that fails or never calls back keeps the count above
                                // zero, so this message is then not logged.
                                if (latch.getCount() == 0) {
                                    Log.i(TAG, "all of modules loaded");
                                }
                            }
                        }
                    });
                }
                catch (Exception e) {
                    Log.e(TAG,"failed to load " + className + " module");
                }
            }
        }
    }

    /**
     * 第一个参数是否需要传入Context
     * @param method
     * @return
     */
    private static boolean takesContext(String method) {
        // Only these two names get a Context first parameter; every other method is looked up with
        // Activity.
        return  ("onAppCreate".equals(method)) ||
                ("setSDKTag".equals(method));
    }

    /**
     * 主动调用Sdk内部模块
     * @param className 类名
     * @param method 类内方法
     * @param jsonStr 参数
     * @param callback 回调
     * @return
     */
    public static String invokeSDKMethod(Context context, String className, String method, String jsonStr, SDKCallback callback) {
        Log.i(TAG,"invokeSDKMethod start className= " + className + ", methodName=" + method + ", argData=" + jsonStr);

        try {
            // Calls into com.jalveren.sdk.module classes are refused until loadModules has started
            // that module. The callback gets error 1 and an empty string is returned.
            if (className.startsWith("com.jalveren.sdk.module.")) {
                String moduleName = className.replace("com.jalveren.sdk.module.","");
                if (!DataStore.getInstance().getBoolean(moduleName)) {
                    Log.e(TAG,"failed to invoke module: " + moduleName + " not started");
                    callback.onResult("",1,"failed to invoke module: " + moduleName + " not started");
                    return "";
                }
            }

            Class<?> targetClass = Class.forName(className);
            // The lookup uses exact parameter types, so a method with any other name declared as
            // (Context, String, SDKCallback) is not found and the call ends in the catch.
            Method targetMethod = targetClass.getMethod(method, takesContext(method) ? Context.class : Activity.class, String.class, SDKCallback.class);

            // Reuses the instance that loadModules cached. For other classes, the first call
            // creates one with the no-argument constructor and caches it.
            Object instance = DataStore.getInstance().get(className);
            if (instance == null){
                Log.i(TAG,"invokeSDKMethod null = instance ");
                instance = targetClass.newInstance();
                DataStore.getInstance().put(className, instance);
            }
            Log.e(TAG, "invoke start " + className + ", methodName=" + method);
            // For Activity methods the context is cast, so a non-Activity context throws
            // ClassCastException and is reported through the catch as error 1.
            Activity act = (takesContext(method)) ? null : (Activity)context;
            Object ret = targetMethod.invoke(instance, (takesContext(method)) ? context : act, jsonStr, callback);
            Log.e(TAG, "invoke end " + className + ", methodName=" + method);
            // A void method yields null, returned as an empty string; a non-String return value
            // throws ClassCastException and ends in the catch.
            return ret == null ? "" : (String)ret;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"failed to invokeSDKMethod: className=" + className + ", methodName=" + method);
            Log.e(TAG,"exception stack: " + Log.getStackTraceString(e));
            // Exceptions thrown inside the invoked method arrive wrapped in
            // InvocationTargetException and are reported the same way.
            callback.onResult("", 1, "failed to invokeSDKMethod: className=" + className + ", methodName=" + method);
            return "";
        }
    }

    /**
     * 生命周期
     * @param activity
     * @param className 类名
     * @param method 类内方法
     * @param jsonStr 参数
     */
    public static void invokeLifecycleMethod(Activity activity, String className, String method, String jsonStr) {
        try {
            Class<?> targetClass = Class.forName(className);
            // Targets methods taking (Activity, String). Failures are only logged, with no
            // callback or result.
            Method targetMethod = targetClass.getMethod(method, Activity.class, String.class);

            Object instance = DataStore.getInstance().get(className);
            if (instance == null){
                instance = targetClass.newInstance();
                DataStore.getInstance().put(className, instance);
            }

            targetMethod.invoke(instance, activity, jsonStr);
        } catch (Exception e) {
            Log.e(TAG,"failed to invokeLifecycleMethod: className=" + className + ", methodName=" + method);
        }
    }

    /**
     * 打开额外窗口并接收返回数据后执行
     * @param activity
     * @param className 类名
     * @param method 类内方法
     * @param jsonStr 参数
     * @param it
     */
    public static void invokeExtraMethod(Activity activity, String className, String method, String jsonStr, Intent it) {
        try {
            Class<?> targetClass = Class.forName(className);
            // Matches signatures such as Module.onActivityResult(Activity, String, Intent). It
            // shares the instance cache with invokeSDKMethod and only logs failures.
            Method targetMethod = targetClass.getMethod(method, Activity.class, String.class, Intent.class);

            Object instance = DataStore.getInstance().get(className);
            if (instance == null){
                instance = targetClass.newInstance();
                DataStore.getInstance().put(className, instance);
            }

            targetMethod.invoke(instance, activity, jsonStr, it);
        } catch (Exception e) {
            Log.e(TAG,"failed to invokeExtraMethod: className=" + className + ", methodName=" + method);
        }
    }
}
