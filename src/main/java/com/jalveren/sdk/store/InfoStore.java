package com.jalveren.sdk.store;

import com.jalveren.sdk.model.ResultBase;

/**
 * Base for key-value storage; subclasses decide how strings are read and how results are written.
 */
public abstract class InfoStore {
    protected abstract String getString(String key, String defaultValue);
    protected abstract void putResult(String key, ResultBase value);
}
