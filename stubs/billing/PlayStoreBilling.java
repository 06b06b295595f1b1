package billing;

import android.content.Context;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here: it always answers that
 * the subscription is not paid.
 */
public final class PlayStoreBilling {

    public static boolean estaSuscrito(Context context, String producto) {
        return false;
    }
}
