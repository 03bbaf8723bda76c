package com.jalveren.sdk.core;

/**
 * Sdk实体需要继承该接口
 * 由于一部分类需要被反射调用，同时SDK使用了混淆工具，需要将不能混淆的类实现该接口
 * 实现该接口的类及其内部类、成员和方法将不会被混淆
 */
public interface NotProguard {
    //实现该接口的类及其内部类、成员和方法将不会被混淆
}
