/*
 * Runs when an alarm fires. onCreate takes the AlertSave from the "alarm_save" extra and lets the
 * screen show over the lock screen. It then adds the wake fragment chosen by the save's
 * disableValue and starts the save's ringtone, looping on the alarm stream. Each fragment is given
 * this activity through setActivity, and the public stopRingTone, getSave and disableDifficulty
 * members are available through it. The player lives until stopRingTone stops it and onDestroy
 * releases it.
 */
package pl.weldevo.alarmclock.Activities;

import android.app.FragmentManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.IOException;

import pl.weldevo.alarmclock.AlertSave;
import pl.weldevo.alarmclock.Fragments.WakeEquationFragment;
import pl.weldevo.alarmclock.Fragments.WakeRobotFragment;
import pl.weldevo.alarmclock.Fragments.WakeShakeFragment;
import pl.weldevo.alarmclock.Fragments.WakeSolveFragment;
import pl.weldevo.alarmclock.Fragments.WakeStandardFragment;
import pl.weldevo.alarmclock.R;
import pl.weldevo.netigenapi.BaseDrawerLayoutActivity;
import pl.weldevo.viewpager.DrawerManager;

public class WakeActivity extends BaseDrawerLayoutActivity {
    /**
     * These strings are matched exactly, including case and spaces, against save.disableValue in
     * startDisableFragment.
     */
    public static final String STANDARD_FRAGMENT = "STANDARD";
    public static final String SHAKE_FRAGMENT = "SHAKE";
    public static final String SOLVE_FRAGMENT = "SOLVE A MATH PROBLEM";
    public static final String EQUATION_FRAGMENT = "EQUATION";
    public static final String ROBOT_FRAGMENT = "CATCH THE ROBOT";
    public static final String PHOTO_FRAGMENT = "TAKE A PHOTO";
    /**
     * Copied from the save in onCreate.
     */
    public int disableDifficulty;
    private AlertSave save;
    private FragmentManager fragmentManager;
    /**
     * Stays null until startRingtone runs, which is why stopRingTone and onDestroy check it.
     */
    private MediaPlayer mediaPlayer = null;

    @Override
    public int getContentViewID() {
        return R.layout.wake_activity_layout;
    }

    @Override
    public String getAdmobAppID() {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    public String getBannerId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getFullScreenId() {
        return "YOUR_FULLSCREEN_AD_UNIT_ID";
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return false;
    }

    @Override
    public DrawerManager initDrawerManagerOnCreate() {
        return new DrawerManager(this,
                (ListView) findViewById(R.id.left_drawer),
                (DrawerLayout) findViewById(R.id.drawer_layout),
                findViewById(R.id.setting_button),
                R.id.fragments_placeholder, false);
    }

    @Override
    public RelativeLayout getBannerRelativeLayout() {
        return (RelativeLayout) findViewById(R.id.adsLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored from a saved state: a restored one would miss setActivity, and
        // a fresh one is added below in its place.
        super.onCreate(null);
        // If the extra is missing, getParcelableExtra returns null and the next line throws a
        // NullPointerException.
        this.save = getIntent().getParcelableExtra("alarm_save");
        this.disableDifficulty = save.disableDifficulty;
        // Show the alarm over the lock screen and wake the display
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        fragmentManager = getFragmentManager();
        // The fragment is added before the sound starts, so a failed playback still leaves the
        // wake screen in place.
        startDisableFragment(save.disableValue);
        startRingtone();
    }

    private void startRingtone() {
        String ringtoneName = save.soundValue.replace(' ', '_');
        Uri ringToneFile = Uri.parse("android.resource://" +
                getPackageName() + "/raw/" + ringtoneName);
        mediaPlayer = new MediaPlayer();
        // The stream type has to be set before prepare, or the sound would not play on the alarm
        // stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        try {
            mediaPlayer.setDataSource(getApplicationContext(), ringToneFile);
        } catch (IOException e) {
            // The failure is only printed here. prepare then throws on a player with no data
            // source, and the catch below logs it, leaving the alarm silent.
            e.printStackTrace();
        }
        // The sound repeats until stopRingTone is called.
        mediaPlayer.setLooping(true);
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.d("AlarmClock", "Alarm unavailable!");
            e.printStackTrace();
        }
    }

    public void stopRingTone() {
        if (mediaPlayer != null) {
            // stop does not release the player; onDestroy does that.
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public AlertSave getSave() {
        return save;
    }

    public void startDisableFragment(String method) {
        // A null disableValue makes the switch throw a NullPointerException, and a value matching
        // no case adds no fragment. EQUATION uses replace, which removes any fragment already in
        // R.id.wakeFragment; the other cases add on top of it.
        switch (method) {
            case STANDARD_FRAGMENT: {
                WakeStandardFragment wakeStandardFragment = new WakeStandardFragment();
                wakeStandardFragment.setActivity(this);
                fragmentManager.beginTransaction().add(R.id.wakeFragment, wakeStandardFragment).commit();
                break;
            }
            case SHAKE_FRAGMENT: {
                WakeShakeFragment wakeShakeFragment = new WakeShakeFragment();
                wakeShakeFragment.setActivity(this);
                fragmentManager.beginTransaction().add(R.id.wakeFragment, wakeShakeFragment).commit();
                break;
            }
            case SOLVE_FRAGMENT: {
                WakeSolveFragment wakeSolveFragment = new WakeSolveFragment();
                wakeSolveFragment.setActivity(this);
                fragmentManager.beginTransaction().add(R.id.wakeFragment, wakeSolveFragment).commit();
                break;
            }
            case EQUATION_FRAGMENT: {
                WakeEquationFragment wakeEquationFragment = new WakeEquationFragment();
                wakeEquationFragment.setActivity(this);
                fragmentManager.beginTransaction().replace(R.id.wakeFragment, wakeEquationFragment).commit();
                break;
            }
            case ROBOT_FRAGMENT: {
                WakeRobotFragment wakeRobotFragment = new WakeRobotFragment();
                wakeRobotFragment.setActivity(this);
                fragmentManager.beginTransaction().add(R.id.wakeFragment, wakeRobotFragment).commit();
                break;
            }
            case PHOTO_FRAGMENT: {

                break;
            }
        }
    }
}
