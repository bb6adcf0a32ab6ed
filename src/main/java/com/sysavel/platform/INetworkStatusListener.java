package com.sysavel.platform;

/**
 * Hears the status that NetworkStatusMonitor settles on.
 */
public interface INetworkStatusListener {
    void onNetworkStatusChanged(int networkStatus);
}
