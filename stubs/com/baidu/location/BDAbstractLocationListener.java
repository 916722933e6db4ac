package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: told of each fix that LocationClient gets.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
