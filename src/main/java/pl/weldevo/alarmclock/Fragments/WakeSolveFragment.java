/*
 * Builds the alarm wake screen: a card sized from the screen width holds a solve button and a
 * snooze button, with a clock in a top bar above it. onCreateView inflates the layout and sizes
 * the card, then calls setUpImageViews and updateTimeTextView, which both read the rootView and
 * cardViewWidth fields it has just set. The host WakeActivity must be passed in through
 * setActivity before the view is created. The buttons call back into it, either to open a disable
 * fragment or to schedule a snooze and finish, while a Handler keeps the clock current once a
 * minute.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.weldevo.alarmclock.Activities.WakeActivity;
import pl.weldevo.alarmclock.Alarm;
import pl.weldevo.alarmclock.R;

public class WakeSolveFragment extends Fragment {

    /**
     * Inflated wrapper view, set in onCreateView and searched by every later findViewById here.
     */
    private View rootView;
    /**
     * Host screen given through setActivity rather than taken from getActivity; it stays null
     * until set, and onCreateView dereferences it at once.
     */
    private WakeActivity activity;
    private Resources resources;
    private DisplayMetrics metrics;
    /**
     * Card width in pixels, shared with setUpImageViews so the button images scale to the card; a
     * 1080 px wide screen gives 864.
     */
    private int cardViewWidth;
    private final float CARD_VIEW_WIDTH_PROPORTION = 0.8f;
    /**
     * Card height comes from the screen width, not the card width, so a 1080 px wide screen gives
     * a 756 px tall card.
     */
    private final float CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION = 0.7f;
    private final Handler handler = new Handler();

    public void setActivity(WakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // With a non-null root and no attach flag, inflate attaches the layout to the new
        // FrameLayout and returns that FrameLayout, so rootView is the wrapper rather than the
        // layout's own root.
        rootView = inflater.inflate(R.layout.wake_solve_fragment, new FrameLayout(getActivity()));

        resources = activity.getResources();
        metrics = resources.getDisplayMetrics();

        CardView cardView = (CardView) rootView.findViewById(R.id.standardCardView);
        // The cast holds only while the card's parent in the layout is a RelativeLayout.
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        cardViewWidth = (int) (metrics.widthPixels * CARD_VIEW_WIDTH_PROPORTION);

        cardLayoutParams.width = cardViewWidth;
        cardLayoutParams.height = (int) (metrics.widthPixels * CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION);
        cardView.setLayoutParams(cardLayoutParams);

        // Must run after cardViewWidth is set, since both images are scaled from it.
        setUpImageViews();
        updateTimeTextView();

        return rootView;
    }

    private void setUpImageViews() {
        Bitmap solveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.solve);
        Bitmap snoozeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snooze);
        // Scales to half the card width and keeps the aspect ratio: a 200x100 source on an 864 px
        // card becomes 432x216, and the float division keeps the ratio from truncating to zero.
        solveBitmap = Bitmap.createScaledBitmap(solveBitmap,
                (int) (cardViewWidth * 0.5f),
                (int) (solveBitmap.getHeight() * ((cardViewWidth * 0.5f) / solveBitmap.getWidth())),
                false);
        // The snooze image is wider, 70% of the card, so 864 px gives 604 px once 604.8 is
        // truncated.
        snoozeBitmap = Bitmap.createScaledBitmap(snoozeBitmap,
                (int) (cardViewWidth * 0.7f),
                (int) (snoozeBitmap.getHeight() * ((cardViewWidth * 0.7f) / snoozeBitmap.getWidth())),
                false);

        ImageView turnDownImageView = (ImageView) rootView.findViewById(R.id.turnDownImageView);
        ImageView snoozeImageView = (ImageView) rootView.findViewById(R.id.snoozeImageView);

        turnDownImageView.setImageBitmap(solveBitmap);
        snoozeImageView.setImageBitmap(snoozeBitmap);

        turnDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike snooze, this listener neither stops the ringtone nor finishes the
                // activity; it only passes "EQUATION" to startDisableFragment.
                activity.startDisableFragment("EQUATION");
            }
        });

        snoozeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopRingTone();
                Alarm alarm = new Alarm();
                // Snooze length is stored in minutes and turned into milliseconds, so 5 gives
                // 300000.
                long millis = activity.getSave().snoozeValue * 60 * 1000;
                alarm.setSnoozeAlarm(activity, activity.getSave(), millis);
                // Closes the wake screen only after the snooze alarm has been scheduled.
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clock's runnable reposts itself, so it is removed together with the view it updates.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the current time in 12-hour "hh:mm" without AM/PM, then refreshes it at the start of
     * every minute.
     */
    private void updateTimeTextView() {
        final TextView hourTextView = (TextView) rootView.findViewById(R.id.hourTextView);
        setTopBar(hourTextView);
        // Lowercase hh is the 12-hour field and no AM/PM pattern is given, so 14:05 shows as
        // 02:05.
        final String dateFormat = "hh:mm";

        hourTextView.setText(DateFormat.format(dateFormat, System.currentTimeMillis()).toString());

        // The handler lives on the thread creating the fragment; the runnable reposts itself until
        // onDestroyView removes it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                hourTextView.setText(DateFormat.format(dateFormat, System.currentTimeMillis()).toString());
                // The delay runs to the next whole minute, so 15000 ms past the minute gives 45000
                // ms; recomputing it on each tick keeps refreshes on minute boundaries instead of
                // drifting by a fixed 60000.
                handler.postDelayed(this, 60 * 1000 - System.currentTimeMillis() % (60 * 1000));
            }
        };
        // The first refresh comes at the start of the next minute.
        handler.postDelayed(runnable, 60 * 1000 - System.currentTimeMillis() % (60 * 1000));
    }

    private void setTopBar(TextView hourTextView) {
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.hourTopBar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // The top bar takes 12% of the screen height, so 1920 px gives 230 px.
        layoutParams.height = (int) (resources.getDisplayMetrics().heightPixels * 0.12f);
        topBar.setLayoutParams(layoutParams);
        // Text size is in raw pixels at 7.5% of the screen height, so 1920 px gives 144 px.
        hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (resources.getDisplayMetrics().heightPixels * 0.075f));
    }
}
