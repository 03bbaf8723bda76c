package com.jalveren.sdk.store;

import com.jalveren.sdk.model.ResultBase;

/**
 * Base for the game call handler; subclasses decide how a call is answered and how results are written.
 */
public abstract class InfoStore {
    protected abstract String getString(String action, String params);
    protected abstract void putResult(String action, ResultBase result);
}
