/*
 * Empty abstract base whose subclasses only inherit the NotProguard interface.
 */
package com.jalveren.sdk.core;

public abstract class Actions implements NotProguard {
}
