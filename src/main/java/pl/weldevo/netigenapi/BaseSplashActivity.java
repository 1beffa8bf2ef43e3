/*
 * Base of the splash screen: onCreate runs the app's onInit, then opens getIntentToLaunch and
 * finishes. The loader screen and the no-ads payment are turned off by this app (setUpLoaderClass
 * and isNoAdsPaymentAvailable answer false), so neither is built here; ads are not shown either.
 */
package pl.weldevo.netigenapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseSplashActivity extends Activity implements AdmobIds {

    public abstract Intent getIntentToLaunch();

    public abstract boolean setUpLoaderClass();

    /**
     * The app's own start hook, run before the next screen opens.
     */
    protected abstract void onInit();

    public abstract boolean isNoAdsPaymentAvailable();

    public abstract void clickPay();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
        startActivity(getIntentToLaunch());
        finish();
    }
}
