/*
 * Callback interface delivering one Baidu BDLocation through receiveLocation.
 */
package com.obnevio.everconnection.quicknote.location;

import com.baidu.location.BDLocation;

/**
 * @Description : 定位回调
 */
public interface LocationCallback {

    void receiveLocation(BDLocation location);

}
