/*
 * Helpers shared by the screens.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Opens the store page of the app with the given package id, e.g. pl.weldevo.flashlight.
     */
    public static void openMarketLink(Activity activity, String packageId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
    }
}
