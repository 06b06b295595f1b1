package com.lanlador.taiymingAndroid;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the job scheduler's part under Robolectric: enqueued work runs at once.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    @Implementation
    protected static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        Object service = Robolectric.buildService(cls.asSubclass(JobIntentService.class), work).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, work));
    }
}
