package com.lanlador.taiymingAndroid;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each test has an application of its own, and so a manager of its own: the one made for an
 * earlier test, with that test's receivers, is dropped.
 */
@Implements(LocalBroadcastManager.class)
public class ShadowLocalBroadcastManager {

    private static Context aplicacion;
    private static LocalBroadcastManager manager;

    @Implementation
    protected static LocalBroadcastManager getInstance(Context context) {
        if (manager == null || aplicacion != context.getApplicationContext()) {
            aplicacion = context.getApplicationContext();
            manager = ReflectionHelpers.callConstructor(LocalBroadcastManager.class, ClassParameter.from(Context.class, aplicacion));
        }
        return manager;
    }
}
