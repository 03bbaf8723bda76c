package com.jalveren.sdk.core;

/**
 * SDK内各个模块需要调用回调的时候需要接入该接口
 * 属性值解释如下：
 *     error==0,表示成功
 *     error!=0,表示错误
 *     in是回调对象
 */
public interface SDKCallback extends NotProguard {
    /**
     * Success is error 0. On failure JalverenCore casts in to String.
     */
    void onResult(String methodName, int error, Object in);
}
