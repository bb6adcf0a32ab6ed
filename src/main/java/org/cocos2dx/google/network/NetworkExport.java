package org.cocos2dx.google.network;

/**
 * Java-to-native bridge; the native code receives each network status change.
 */
public class NetworkExport {
    static native void onNetworkStatusChanged(int networkStatus);
}
