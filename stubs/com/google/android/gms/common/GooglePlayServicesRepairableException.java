package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: the services need a repair by the user.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode, String message) {
        super(message + " (" + errorCode + ")");
    }
}
