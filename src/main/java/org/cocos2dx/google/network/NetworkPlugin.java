/*
 * Receives network status changes as a listener and passes each status value unchanged to
 * NetworkExport.
 */
package org.cocos2dx.google.network;

import com.sysavel.platform.INetworkStatusListener;

public class NetworkPlugin implements INetworkStatusListener {

    private static NetworkPlugin instance_;

    public static NetworkPlugin getInstance() {
        // Created on the first call; later calls return that same instance.
        if (instance_ == null) {
            instance_ = new NetworkPlugin();
        }
        return instance_;
    }

    @Override
    public void onNetworkStatusChanged(int networkStatus)
    {
        NetworkExport.onNetworkStatusChanged(networkStatus);
    }
}
