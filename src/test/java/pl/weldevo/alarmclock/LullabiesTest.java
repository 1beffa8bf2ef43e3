/*
 * Drives LullabiesActivity under Robolectric: its list of three lullabies, the play, next and back
 * buttons, the progress seek bar and the sleep timer. Every raw sound is registered as TRACK
 * milliseconds long, so Robolectric's media player plays for that long and then completes as the
 * main looper's clock moves on. idleFor advances that clock, which drives both the time labels and
 * the move to the next track. assertPlaying checks the newest player Host captured, the resource
 * it was given and the title shown.
 */
package pl.weldevo.alarmclock;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import pl.weldevo.alarmclock.Activities.LullabiesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LullabiesTest {

    /**
     * 120000 ms is two minutes, which the end time label shows as 02:00.
     */
    private static final int TRACK = 120000;

    private ActivityController<LullabiesActivity> controller;
    private LullabiesActivity activity;

    @Before
    public void setUp() {
        Host.registerRawSounds(TRACK);
        controller = Robolectric.buildActivity(LullabiesActivity.class).setup();
        activity = controller.get();
        // Idling after setup runs work posted while the screen was built, such as showing the
        // first title.
        Host.idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lullabiesListView);
    }

    private void tap(int position) {
        list().performItemClick(list().getChildAt(position), position, position);
        Host.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock on by ms and runs every task that falls due on the way.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertPlaying(String title, String raw) {
        MediaPlayer player = Host.lastPlayer();
        assertTrue(player.isPlaying());
        // The source must be the raw resource URI of the app's package; a wrong track shows up as
        // a different resource name.
        assertEquals(Uri.parse("android.resource://pl.weldevo.alarmclock/raw/" + raw), shadowOf(player).getSourceUri());
        assertEquals(title, text(R.id.lullabiesCurrentTextView));
    }

    @Test
    public void aTappedLullabyPlaysAndIsMarked() {
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Twinkle Little Star", list().getAdapter().getItem(0));
        assertEquals("Twinkle Little Star", text(R.id.lullabiesCurrentTextView));

        tap(1);
        assertPlaying("Brahms Lullaby", "brahms_lullaby");
        // The tapped row is marked with the app's blue color.
        int marked = activity.getResources().getColor(R.color.blue);
        assertEquals(marked, ((ColorDrawable) list().getChildAt(1).getBackground()).getColor());
        assertEquals("00:00", text(R.id.currentTimeTextView));
        assertEquals("02:00", text(R.id.endTimeTextView));
        // After 65300 ms the label reads 01:05, that is 65 s. The seek bar holds milliseconds, so
        // its progress is checked within 300 of 65000.
        idleFor(65300);
        assertEquals("01:05", text(R.id.currentTimeTextView));
        assertEquals(65000, ((SeekBar) activity.findViewById(R.id.songProgresSeekbar)).getProgress(), 300);

        // The list recycles the marked row for another position, as when it scrolls.
        View recycled = list().getAdapter().getView(0, list().getChildAt(1), list());
        // A view handed back for position 0 must be reset to transparent, so the mark does not
        // move along with the reused view.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) recycled.getBackground()).getColor());
    }

    @Test
    public void playPauseNextAndPreviousWrapAround() {
        // Track 2 is the last one. Next wraps to track 0 and back wraps to track 2, and the player
        // for the old track is released, which is the END state.
        tap(2);
        click(R.id.lullabiesStopPlayButton);
        assertFalse(Host.lastPlayer().isPlaying());
        click(R.id.lullabiesStopPlayButton);
        assertTrue(Host.lastPlayer().isPlaying());

        MediaPlayer previous = Host.lastPlayer();
        click(R.id.lullabiesNextButton);
        assertPlaying("Twinkle Little Star", "twinkle_little_star");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
        click(R.id.lullabiesBackButton);
        assertPlaying("Rock-a-bye Baby", "rock_a_bye_baby");
    }

    @Test
    public void draggingTheSeekBarMovesThePlayer() {
        tap(0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.songProgresSeekbar);
        long now = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        // The drag starts at the left padding, which is the start of the track, and ends halfway
        // along the width between the paddings.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getPaddingLeft(), y, 0));
        float middle = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, middle, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, middle, y, 0));
        Host.idle();

        assertTrue(Host.lastPlayer().isPlaying());
        // Half the track is 60000 ms, and the drag may land within TRACK / 20, which is 6000 ms.
        assertEquals(TRACK / 2, Host.lastPlayer().getCurrentPosition(), TRACK / 20);
    }

    @Test
    public void aFinishedTrackPlaysTheNext() {
        tap(0);
        // 500 ms past the end of track 0, its completion has started track 1.
        idleFor(TRACK + 500);
        assertPlaying("Brahms Lullaby", "brahms_lullaby");
    }

    @Test
    public void aRecreatedScreenShowsOnePlayerAndTheOldOneStopsUpdating() {
        tap(0);
        TextView oldTime = (TextView) activity.findViewById(R.id.currentTimeTextView);
        controller.recreate();
        activity = controller.get();
        Host.idle();
        // The old screen's time label is blanked; if the old screen still updated its labels, they
        // would be rewritten within the next second.
        oldTime.setText("");
        idleFor(1000);
        assertEquals("", oldTime.getText().toString());

        // A single child in the fragment container shows the player was not added twice on
        // recreate.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lullabiesFragemnt)).getChildCount());
        tap(1);
        assertPlaying("Brahms Lullaby", "brahms_lullaby");
    }

    /**
     * The clock view opens a dialog; item is the index in that dialog's list.
     */
    private void chooseSleepTime(int item) {
        click(R.id.lulabiesClock);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        Host.idle();
    }

    @Test
    public void theSleepTimerChoiceIsSavedAndShown() {
        assertEquals("5 min", text(R.id.clockTimeTextView));
        chooseSleepTime(1);
        assertEquals("10 min", text(R.id.clockTimeTextView));
        chooseSleepTime(5);
        assertEquals("never", text(R.id.clockTimeTextView));
        // A new activity still shows never, so the choice was stored and not just held by the
        // screen.
        activity = Robolectric.buildActivity(LullabiesActivity.class).setup().get();
        assertEquals("never", text(R.id.clockTimeTextView));
    }

    /**
     * The fragment reads the clock with System.currentTimeMillis: instrumenting its package lets
     * it read the host's clock, which idleFor moves on.
     */
    @Test
    @Config(instrumentedPackages = "pl.weldevo.alarmclock.Fragments")
    public void theScreenClosesWhenATrackStartsAfterTheSleepTime() {
        // With the default 5 minute sleep time, tracks 0 and 1 take 4 minutes, and track 2 starts
        // at about 240000 ms, before the limit, so the screen stays open. One TRACK later the list
        // wraps to track 0 at about 6 minutes, past the limit, and the screen finishes.
        tap(0);
        idleFor(2 * TRACK + 1000);
        assertPlaying("Rock-a-bye Baby", "rock_a_bye_baby");
        assertFalse(activity.isFinishing());
        idleFor(TRACK);
        assertTrue(activity.isFinishing());
    }
}
