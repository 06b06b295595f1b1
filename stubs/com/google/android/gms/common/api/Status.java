package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services, which is not rebuilt here.
 */
public class Status {
}
