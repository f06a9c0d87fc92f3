// Stand-in for the Baidu location SDK's listener (the SDK is not served): gets each fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
