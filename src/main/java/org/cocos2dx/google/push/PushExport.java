/*
 * Native callbacks that receive the FCM token and advertising ID from PushPlugin.
 */
package org.cocos2dx.google.push;

public class PushExport {
    static native void onFcmRegistered(String registrationId);
    static native void onGetAdvertiseIdComplete(String id);
}
