/*
 * What the tests ask of the host, Robolectric: the main looper run to idle, display frames, the
 * AlarmManager entries, and media info for the app's raw sounds (the host plays no real audio),
 * with every MediaPlayer the app makes kept for a look; and alarms stored the way the create
 * screen stores them.
 */
package pl.weldevo.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;

import static org.robolectric.Shadows.shadowOf;

final class Host {

    static final List<MediaPlayer> players = new ArrayList<>();

    private Host() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host draws nothing by itself: this stands in for the display's frames, 16 ms apart, so
     * that animations which advance while drawing (the drawer's slide) run.
     */
    static void drawFrames(Activity activity, int ms) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < ms / 16; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Only the raw resources the app holds are known media; any other source fails as on a device.
     */
    static void registerRawSounds(int durationMs) {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (Field raw : R.raw.class.getFields()) {
            Uri uri = Uri.parse("android.resource://" + context().getPackageName() + "/raw/" + raw.getName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), uri),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /**
     * Stores an alarm in the next slot through AlertSave, as the create screen does, with the
     * sound "soft bell" and 5 minutes of snooze; days are indexes of daysListViewItems.
     */
    static AlertSave store(long time, long date, String disable, int difficulty, boolean active, int... days) {
        String[] tags = context().getResources().getStringArray(R.array.daysListViewItems);
        boolean[] values = new boolean[tags.length];
        for (int day : days) {
            values[day] = true;
        }
        AlertSave save = new AlertSave();
        save.fillPreference(time, date, tags, values, "soft bell", 5, disable, difficulty, active);
        save.savePreferences(context());
        return save;
    }

    /**
     * Stores an alarm and hands it on with the refresh broadcast, as the create screen does.
     */
    static void saveAlarm(long time, String disable, int difficulty, boolean active, int... days) {
        store(time, 0, disable, difficulty, active, days);
        context().sendBroadcast(new Intent(CreateAlarmActivity.REFRESH_BROADCAST));
        idle();
    }

    static List<Integer> armedHours() {
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm entry : alarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(entry.triggerAtTime);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        hours.sort(null);
        return hours;
    }

    static MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }
}
