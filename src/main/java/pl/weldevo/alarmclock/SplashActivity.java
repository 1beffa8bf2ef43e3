/*
 * Answers the hooks that BaseSplashActivity asks for. Each override returns a fixed value or
 * builds an intent, and the base class decides when each one is called.
 */
package pl.weldevo.alarmclock;

import android.content.Intent;

import pl.weldevo.alarmclock.Activities.MainActivity;
import pl.weldevo.netigenapi.BaseSplashActivity;

/**
 * Splash screen that starts AlarmService and hands off to MainActivity, with payment, loader and
 * multi-fullscreen features turned off.
 */
public class SplashActivity extends BaseSplashActivity {

    @Override
    public Intent getIntentToLaunch() {
        return new Intent(getBaseContext(), MainActivity.class);
    }

    @Override
    public boolean setUpLoaderClass() {
        return false;
    }

    @Override
    protected void onInit() {
        startService(new Intent(this, AlarmService.class));
    }

    @Override
    public boolean isNoAdsPaymentAvailable() {
        return false;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return false;
    }

    @Override
    public void clickPay() {

    }

    /**
     * The ad ID getters hand back constant strings unchanged.
     */
    @Override
    public String getAdmobAppID() {
        return "ADMOB_APP_ID_PLACEHOLDER";
    }

    @Override
    public String getBannerId() {
        return "ADMOB_BANNER_ID_PLACEHOLDER";
    }

    @Override
    public String getFullScreenId() {
        return "ADMOB_FULLSCREEN_ID_PLACEHOLDER";
    }
}
