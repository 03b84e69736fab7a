// Stand-in for BDAbstractLocationListener (com.baidu.location, Baidu Location SDK), which no registry serves: receives location reports.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** Called on the main thread for each report of a started LocationClient. */
    public abstract void onReceiveLocation(BDLocation location);
}
