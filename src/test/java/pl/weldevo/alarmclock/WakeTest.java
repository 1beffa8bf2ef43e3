/*
 * Drives the wake-up screen end to end. ring saves and arms an alarm through Host, fires its
 * AlarmManager entry and builds WakeActivity from the intent that firing starts; it keeps the
 * controller in a static field for the recreation test. Each test then works one disable mode:
 * accelerometer events go through the shadow SensorManager, sums are read off the screen and typed
 * back, and the robot is tapped after it has moved. Host.lastPlayer is taken as the ringing
 * player, and stopping is judged by its state and by the activity finishing.
 */
package pl.weldevo.alarmclock;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

import pl.weldevo.alarmclock.Activities.WakeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WakeTest {

    private static final long HOUR = 3600000L;
    private static final int[] DIGITS = {R.id.zeroButton, R.id.oneButton, R.id.twoButton, R.id.threeButton,
            R.id.fourButton, R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.eightButton, R.id.nineButton};

    private Sensor accelerometer;
    /**
     * Static and reassigned on every ring, so it refers to the most recent wake screen.
     */
    private static ActivityController<WakeActivity> controller;

    @Before
    public void setUp() {
        Host.registerRawSounds(60000);
        // An accelerometer is registered before each test so the shake screen can find one through
        // SensorManager.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) Host.context().getSystemService(Context.SENSOR_SERVICE);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Saves and arms an alarm through the app, fires its AlarmManager entry and opens the screen
     * that the alarm starts.
     */
    private static WakeActivity ring(String disable, int difficulty, int... days) {
        Host.saveAlarm(7 * HOUR, disable, difficulty, true, days);
        // Entries are matched by request code against the stored-alarm count taken after saving.
        // This picks the alarm just saved out of any others still scheduled, as when ring runs
        // several times in one test.
        int slot = AlertSave.getPreferencesCount(Host.context());
        for (ScheduledAlarm entry : Host.alarms()) {
            if (shadowOf(entry.operation).getRequestCode() == slot) {
                shadowOf(alarmManager()).fireAlarm(entry);
            }
        }
        Host.idle();
        // Firing must start WakeActivity, and the screen is built from that fired intent, so it
        // receives whatever the alarm put into it.
        Intent wake = shadowOf(Host.context()).getNextStartedActivity();
        assertEquals(WakeActivity.class.getName(), wake.getComponent().getClassName());
        controller = Robolectric.buildActivity(WakeActivity.class, wake).setup();
        Host.idle();
        return controller.get();
    }

    private static void click(WakeActivity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    private static String text(WakeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean stopped(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STOPPED;
    }

    private static void assertSnoozed(WakeActivity activity, int id) {
        // now is read before the click, so the snooze entry must land within 2 s of five minutes
        // from then and be allowed while idle; any single scheduled entry that matches is enough.
        long now = System.currentTimeMillis();
        click(activity, id);
        assertTrue(stopped(Host.lastPlayer()));
        assertTrue(activity.isFinishing());
        boolean found = false;
        for (ScheduledAlarm entry : Host.alarms()) {
            found |= Math.abs(entry.triggerAtTime - (now + 5 * 60000)) < 2000 && entry.allowWhileIdle;
        }
        assertTrue(found);
    }

    @Test
    public void aFiredAlarmRearmsItselfAndRingsOnTheWakeScreen() {
        WakeActivity activity = ring("STANDARD", 0, 2, 5);
        // After firing, a repeating alarm leaves one entry, set to its next repeat from now as
        // closestRepeating gives it and allowed to run while the device is idle.
        assertEquals(1, Host.alarms().size());
        assertEquals(Alarm.closestRepeating(activity.getSave(), System.currentTimeMillis()),
                Host.alarms().get(0).triggerAtTime);
        assertTrue(Host.alarms().get(0).allowWhileIdle);

        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals("soft bell", activity.getSave().soundValue);
        MediaPlayer player = Host.lastPlayer();
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        // The sound value "soft bell" resolves to the raw resource soft_bell in this package,
        // played looping on the alarm stream.
        assertEquals(Uri.parse("android.resource://pl.weldevo.alarmclock/raw/soft_bell"), shadowOf(player).getSourceUri());
        assertNotNull(activity.findViewById(R.id.turnDownImageView));
    }

    @Test
    public void aRecreatedScreenRingsOnceWithOneScreenAndTheOldClockStops() {
        for (String disable : new String[]{"STANDARD", "SHAKE", "SOLVE A MATH PROBLEM"}) {
            TextView oldHour = (TextView) ring(disable, 0).findViewById(R.id.hourTextView);
            MediaPlayer oldPlayer = Host.lastPlayer();
            // Recreation must release the first player (state END) and start one new playing
            // player, with one fragment in the wakeFragment container rather than one per
            // creation.
            controller.recreate();
            Host.idle();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(oldPlayer).getState());
            assertTrue(Host.lastPlayer().isPlaying());
            assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.wakeFragment)).getChildCount());

            // Blanking the old screen's hour view and running the main looper for 61 s, past a
            // minute boundary, shows that the old clock no longer writes to it; the disable mode
            // labels a failure.
            oldHour.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(disable, "", oldHour.getText().toString());
        }
    }

    @Test
    public void standardTurnOffStopsTheSoundAndCloses() {
        WakeActivity activity = ring("STANDARD", 0);
        click(activity, R.id.turnDownImageView);
        assertTrue(stopped(Host.lastPlayer()));
        assertTrue(activity.isFinishing());
        assertTrue(Host.alarms().isEmpty());
    }

    @Test
    public void shakingTheTargetNumberOfTimesStopsTheAlarm() throws InterruptedException {
        WakeActivity activity = ring("SHAKE", 0);
        // At difficulty 0 the target is three shakes, shown as done/target.
        assertEquals("0/3", text(activity, R.id.shakeTextView));
        for (int shake = 1; shake <= 3; shake++) {
            // A 300 ms sleep, longer than the 250 ms window, makes each loop count as a new shake;
            // the activity must finish on the third and not before.
            if (shake > 1) {
                Thread.sleep(300);
            }
            shake();
            // A second reading within 250 ms is part of the same shake.
            shake();
            assertEquals(shake + "/3", text(activity, R.id.shakeTextView));
            assertEquals(shake == 3, activity.isFinishing());
        }
        assertTrue(stopped(Host.lastPlayer()));
    }

    private void shake() {
        // A shake is a 30 m/s² reading on x followed by a resting reading of gravity on z, both
        // stamped with the current elapsed time.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    @Test
    public void theShakeTargetFollowsTheDifficulty() {
        // The target grows from 3 at difficulty 0 to 9 and 18.
        assertEquals("0/9", text(ring("SHAKE", 1), R.id.shakeTextView));
        assertEquals("0/18", text(ring("SHAKE", 2), R.id.shakeTextView));
    }

    private static int answer(String equation) {
        // Splitting on + and - gives the operands, and at tracks the index of the sign before each
        // next operand. For "12+5-3" the operands are 12, 5 and 3; at 2 is '+', giving 17, and at
        // 4 is '-', giving 14. The equation must start with a digit and hold no spaces.
        String[] operands = equation.split("[+-]");
        int result = Integer.parseInt(operands[0]);
        int at = operands[0].length();
        for (int i = 1; i < operands.length; i++) {
            result += (equation.charAt(at) == '+' ? 1 : -1) * Integer.parseInt(operands[i]);
            at += 1 + operands[i].length();
        }
        return result;
    }

    private static void type(WakeActivity activity, int number) {
        // Each decimal digit picks its button from DIGITS by value, so number must be
        // non-negative.
        for (char digit : String.valueOf(number).toCharArray()) {
            click(activity, DIGITS[digit - '0']);
        }
    }

    @Test
    public void theRightSumStopsTheAlarmAndAWrongOneDoesNot() {
        WakeActivity activity = ring("SOLVE A MATH PROBLEM", 0);
        // The turn-off button brings up the sum first, so the equation is read only after that
        // click.
        click(activity, R.id.turnDownImageView);
        int answer = answer(text(activity, R.id.equationTextView));

        // Equals with no input must also toast WRONG!; the count taken after it shows that the
        // wrong answer adds exactly one more toast and leaves the screen open.
        click(activity, R.id.equalsButton);
        assertEquals("WRONG!", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        type(activity, answer + 1);
        click(activity, R.id.equalsButton);
        assertEquals("WRONG!", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // One backspace per typed digit must leave the result view empty before the right answer
        // is typed.
        for (int i = String.valueOf(answer + 1).length(); i > 0; i--) {
            click(activity, R.id.backspaceButton);
        }
        assertEquals("", text(activity, R.id.resultTextView));
        type(activity, answer);
        assertEquals(String.valueOf(answer), text(activity, R.id.resultTextView));
        click(activity, R.id.equalsButton);
        assertTrue(activity.isFinishing());
        assertTrue(stopped(Host.lastPlayer()));
    }

    @Test
    public void sumsAreNeverNegativeAndTheirSizeFollowsTheDifficulty() {
        for (int difficulty = 0; difficulty <= 2; difficulty++) {
            for (int draw = 0; draw < 5; draw++) {
                WakeActivity activity = ring("SOLVE A MATH PROBLEM", difficulty);
                click(activity, R.id.turnDownImageView);
                String equation = text(activity, R.id.equationTextView);
                // Each difficulty gets five draws: level 0 sums two numbers, levels 1 and 2 sum
                // three, and no draw may come out below zero.
                assertEquals(difficulty == 0 ? 2 : 3, equation.split("[+-]").length);
                assertTrue(answer(equation) >= 0);
                activity.finish();
            }
        }
    }

    @Test
    public void theRobotMovesOverTheOverlayAndATapOnItStopsTheAlarm() throws InterruptedException {
        WakeActivity activity = ring("CATCH THE ROBOT", 2);
        RobotSurfaceView surface = (RobotSurfaceView) activity.findViewById(R.id.robotSurfaceView);
        RobotOverlay overlay = (RobotOverlay) activity.findViewById(R.id.relativeOverlay);
        Robot robot = overlay.getRobot();
        SurfaceHolder holder = surface.getHolder();
        // The callbacks registered on the shadow's fake holder are called by hand, surfaceCreated
        // then surfaceDestroyed 300 ms later; a position off the origin afterwards shows the robot
        // moved in that window.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Thread.sleep(300);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        int x = robot.xRobot;
        int y = robot.yRobot;
        assertTrue(x != 0 || y != 0);
        // The robot's centre stays on the overlay; a frame's step may overshoot an edge by a pixel.
        int half = BitmapFactory.decodeResource(activity.getResources(), R.drawable.robot).getWidth() / 2;
        assertTrue(x + half > 0 && x + half < overlay.getWidth() && y + half > 0 && y + half < overlay.getHeight());

        // A tap across the overlay from the robot, on the same row, must not stop the alarm; a tap
        // 5 px inside the robot's corner must.
        int elsewhereX = x < overlay.getWidth() / 2 ? overlay.getWidth() - 2 : 2;
        tap(overlay, elsewhereX, y + 5);
        assertFalse(activity.isFinishing());
        tap(overlay, x + 5, y + 5);
        assertTrue(activity.isFinishing());
        assertTrue(stopped(Host.lastPlayer()));
    }

    private static void tap(RobotOverlay overlay, int x, int y) {
        // DOWN and UP at the same time and point make a tap; Host.idle runs afterwards so work the
        // tap posted can take effect.
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    @Test
    public void everyScreenSnoozes() {
        // Each disable mode's screen has its own snooze view id, except that the standard and math
        // screens share snoozeImageView.
        assertSnoozed(ring("STANDARD", 0), R.id.snoozeImageView);
        assertSnoozed(ring("SHAKE", 0), R.id.shakeSnoozeImageView);
        assertSnoozed(ring("SOLVE A MATH PROBLEM", 0), R.id.snoozeImageView);
        assertSnoozed(ring("CATCH THE ROBOT", 0), R.id.robotSnoozeImageView);
    }
}
