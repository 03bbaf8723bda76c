/*
 * Stand-in for the Baidu location SDK's listener type, which no registry serves.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    /**
     * Receives each location the client finds.
     */
    public abstract void onReceiveLocation(BDLocation location);
}
