package com.lanlador.taiymingAndroid;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the job scheduler's part under Robolectric: enqueued work runs on the main looper, once
 * what is running now is done; tests idle the looper to let it run.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    @Implementation
    protected static void enqueueWork(Context context, final Class<?> cls, int jobId, final Intent work) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object service = Robolectric.buildService(cls.asSubclass(JobIntentService.class), work).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, work));
            }
        });
    }
}
