package com.google.android.gms.common;

/**
 * Stand-in for Google Play services, which is not rebuilt here.
 */
public class ConnectionResult {
}
