/*
 * Builds the standard alarm wake screen: a card sized from the screen width holds a turn-down
 * button and a snooze button, with a clock in a top bar. onCreateView inflates the layout and
 * computes cardViewWidth. setUpImageViews then scales both images from that width, and
 * updateTimeTextView starts the clock; both read rootView, so they must follow the inflate. Either
 * button stops the ringtone and finishes the host activity, and snooze first schedules a new
 * alarm.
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

public class WakeStandardFragment extends Fragment {

    private View rootView;
    private WakeActivity activity;
    /**
     * Each field is reassigned from the decoded original to its scaled copy in setUpImageViews.
     */
    private Bitmap turnDownBitmap;
    private Bitmap snoozeBitmap;
    private Resources resources;
    private DisplayMetrics metrics;
    private int cardViewWidth;
    private final float CARD_VIEW_WIDTH_PROPORTION = 0.8f;
    private final float CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION = 0.7f;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Must be called before onCreateView, which reads activity.getResources() without a null
     * check.
     */
    public void setActivity(WakeActivity activity) {
        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflating with a non-null root attaches the layout to the new FrameLayout and returns
        // that wrapper.
        rootView = inflater.inflate(R.layout.wake_standard_fragment, new FrameLayout(getActivity()));
        resources = activity.getResources();
        metrics = resources.getDisplayMetrics();

        CardView cardView = (CardView) rootView.findViewById(R.id.standardCardView);
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // The card gets 80% of the screen width, so 1080 px gives 864 px.
        cardViewWidth = (int) (metrics.widthPixels * CARD_VIEW_WIDTH_PROPORTION);

        cardLayoutParams.width = cardViewWidth;
        // Height is the screen width times 0.7, so 1080 px gives 756 px whatever the screen
        // height.
        cardLayoutParams.height = (int) (metrics.widthPixels * CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION);
        cardView.setLayoutParams(cardLayoutParams);

        setUpImageViews();
        updateTimeTextView();

        return rootView;
    }

    private void setUpImageViews() {
        turnDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.turn_down);
        snoozeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snooze);
        // Half the card width, with the height scaled by the same factor: a 400x200 source with an
        // 864 px card gives 432x216.
        turnDownBitmap = Bitmap.createScaledBitmap(turnDownBitmap,
                (int) (cardViewWidth * 0.5f),
                (int) (turnDownBitmap.getHeight() * ((cardViewWidth * 0.5f) / turnDownBitmap.getWidth())),
                false);
        // Snooze gets 70% of the card width, so 864 px gives 604 px.
        snoozeBitmap = Bitmap.createScaledBitmap(snoozeBitmap,
                (int) (cardViewWidth * 0.7f),
                (int) (snoozeBitmap.getHeight() * ((cardViewWidth * 0.7f) / snoozeBitmap.getWidth())),
                false);

        ImageView turnDownImageView = (ImageView)rootView.findViewById(R.id.turnDownImageView);
        ImageView snoozeImageView = (ImageView) rootView.findViewById(R.id.snoozeImageView);

        turnDownImageView.setImageBitmap(turnDownBitmap);
        snoozeImageView.setImageBitmap(snoozeBitmap);

        turnDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning down ends the alarm outright: the tone stops and the screen closes, with
                // no alarm rescheduled.
                activity.stopRingTone();
                activity.finish();
            }
        });

        snoozeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopRingTone();
                Alarm alarm = new Alarm();
                // Minutes become milliseconds, so a snoozeValue of 10 gives 600000.
                long millis = activity.getSave().snoozeValue * 60 * 1000;
                alarm.setSnoozeAlarm(activity, activity.getSave(), millis);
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
     * Displays the time as 12-hour "hh:mm" without AM/PM and refreshes it at each minute's start
     * via a self-reposting runnable.
     */
    private void updateTimeTextView() {
        final TextView hourTextView = (TextView)rootView.findViewById(R.id.hourTextView);
        setTopBar(hourTextView);
        final String dateFormat = "hh:mm";

        // Set at once so the text is right before the first timed refresh.
        hourTextView.setText(DateFormat.format(dateFormat, System.currentTimeMillis()).toString());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                hourTextView.setText(DateFormat.format(dateFormat, System.currentTimeMillis()).toString());
                // The delay is recomputed from the current time on each run, so 58000 ms into a
                // minute gives 2000 ms, and refreshes stay on minute boundaries even if a run
                // comes late.
                handler.postDelayed(this, 60 * 1000 - System.currentTimeMillis() % (60 * 1000));
            }
        };
        // The first update comes at the start of the next minute.
        handler.postDelayed(runnable, 60 * 1000 - System.currentTimeMillis() % (60 * 1000));
    }

    private void setTopBar(TextView hourTextView) {
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.hourTopBar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // The top bar gets 12% of the screen height, so 2560 px gives 307 px.
        layoutParams.height = (int) (resources.getDisplayMetrics().heightPixels * 0.12f);
        topBar.setLayoutParams(layoutParams);
        // Pixel unit at 7.5% of the screen height, so 2560 px gives 192 px.
        hourTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (resources.getDisplayMetrics().heightPixels * 0.075f));
    }
}
