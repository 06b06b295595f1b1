package com.lanlador.taiymingAndroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start example, not a test: Android's part is played by Robolectric, which creates
 * the Taiyming application and the launcher activity named in AndroidManifest.xml; it prints what
 * the clock screen shows. Run it with: mvn test -Dtest=Ejemplo
 */
@RunWith(RobolectricTestRunner.class)
public class Ejemplo {

    @Test
    public void arranca() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        imprime(activity.findViewById(android.R.id.content), "");
        Intent encima = shadowOf(activity).getNextStartedActivity();
        if (encima != null) System.out.println("== encima: " + encima.getComponent().getShortClassName());
    }

    static void imprime(View view, String sangria) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(sangria + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprime(((ViewGroup) view).getChildAt(i), sangria + "  ");
        }
    }
}
