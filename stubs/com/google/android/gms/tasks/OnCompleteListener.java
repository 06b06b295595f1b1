package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Stand-in for Google Play services, which is not rebuilt here.
 */
public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
