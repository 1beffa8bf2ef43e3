/*
 * Makes the user shake the phone a number of times set by the difficulty to dismiss the alarm,
 * while showing a live clock and a snooze button. onCreateView sets the target count, sizes the
 * card, scales the images, registers for accelerometer readings and starts a clock that refreshes
 * at each minute boundary. onSensorChanged filters the acceleration magnitude and passes strong
 * jolts to incrementShakenTimes. That method throttles them and finishes the activity when the
 * count reaches the target. onDestroyView unregisters the sensor and drops pending clock updates.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

public class WakeShakeFragment extends Fragment implements SensorEventListener {

    private View rootView;
    private WakeActivity activity;
    private Resources resources;
    private SensorManager sensorManager;
    private DisplayMetrics metrics;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast;
    private int cardViewWidth;
    private final float CARD_VIEW_WIDTH_PROPORTION = 0.8f;
    private final float CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION = 0.9f;
    private TextView shakeTextView;
    private int shakenTimes = 0;
    /**
     * Suffix shown after the count, rebuilt by setDifficulty as "/3", "/9" or "/18"; the default
     * "/" applies only before that runs.
     */
    private String shakeRest = "/";
    private final Handler handler = new Handler();


    public void setActivity(WakeActivity activity) {
        this.activity = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wake_shake_fragment, new FrameLayout(getActivity()));
        resources = activity.getResources();
        // Runs before setUpImageViews so the counter's first text already reads "0/N" with the
        // right target.
        setDifficulty();
        metrics = resources.getDisplayMetrics();
        CardView standardCardView = (CardView) rootView.findViewById(R.id.standardCardView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) standardCardView.getLayoutParams();
        cardViewWidth = (int)(metrics.widthPixels * CARD_VIEW_WIDTH_PROPORTION);
        params.width = cardViewWidth;
        params.height = (int)(metrics.widthPixels * CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION);
        standardCardView.setLayoutParams(params);
        setUpImageViews();

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        mAccel = 0.00f;
        // Both magnitudes start at standard gravity, so the first reading from a resting phone
        // gives a delta near zero rather than a 9.81 jump.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast =  SensorManager.GRAVITY_EARTH;

        updateTimeTextView();
        return rootView;
    }

    private void setDifficulty(){
        switch (activity.disableDifficulty){
            // Levels 0, 1 and 2 need 3, 9 and 18 shakes; any other level needs 9.
            case 0: shakeDifficulty = 3;
                break;
            case 1: shakeDifficulty = 9;
                break;
            case 2: shakeDifficulty = 18;
                break;
            default:
                shakeDifficulty = 9;
        }
        shakeRest = "/" + String.valueOf(shakeDifficulty);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sensorManager.unregisterListener(this);
        // The clock's runnable reposts itself, so it is removed together with the view it updates.
        handler.removeCallbacksAndMessages(null);
    }


    @SuppressWarnings("all")
    private void setUpImageViews(){
        shakeTextView = (TextView) rootView.findViewById(R.id.shakeTextView);
        // This uses integer division on the screen height, and single-argument setTextSize takes
        // scaled pixels; a 1920 px tall screen gives 76.
        shakeTextView.setTextSize(metrics.heightPixels/25);
        shakeTextView.setText(shakenTimes + shakeRest);
        Bitmap snoozeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.snooze);
        Bitmap shakeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.shake);
        // Both images keep their aspect ratio: snooze is scaled to 70% of the card width and shake
        // to 35%, with heights scaled by the same factor; a 200 x 100 snooze bitmap on an 864 px
        // card becomes 604 x 302.
        Bitmap scaledSnoozeBitmap = Bitmap.createScaledBitmap(snoozeBitmap, (int) (cardViewWidth * 0.7f), (int)(snoozeBitmap.getHeight() * (cardViewWidth * 0.7f) / snoozeBitmap.getWidth()),false);
        Bitmap scaledShakeBitmap = Bitmap.createScaledBitmap(shakeBitmap,(int)(cardViewWidth * 0.35f), (int)(shakeBitmap.getHeight() * (cardViewWidth * 0.35f / shakeBitmap.getWidth())),false);
        ImageView snoozeImageView = (ImageView)rootView.findViewById(R.id.shakeSnoozeImageView);
        ImageView shakeImageView = (ImageView)rootView.findViewById(R.id.shakeImageView);
        shakeImageView.setImageBitmap(scaledShakeBitmap);
        snoozeImageView.setImageBitmap(scaledSnoozeBitmap);
        snoozeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopRingTone();
                Alarm alarm = new Alarm();
                int minuteMillis = 60*1000; // one minute
                // snoozeValue counts minutes and is converted to milliseconds before the snooze
                // alarm is scheduled.
                long snoozeMilis = (activity.getSave().snoozeValue)*minuteMillis;
                alarm.setSnoozeAlarm(activity,activity.getSave(),snoozeMilis);
                activity.finish();
            }
        });

    }

    private int shakeDifficulty = 9;

    /**
     * Minimum gap in milliseconds between counted shakes, so one physical shake that keeps the
     * filtered value above the threshold for several readings counts once.
     */
    private static final long UPDATE_MARGIN = 250;
    private long lastUpdate = 0;

    private void incrementShakenTimes(){

        long currentTime = System.currentTimeMillis();
        // lastUpdate starts at 0, so the first strong reading always counts; later ones count only
        // when more than 250 ms have passed.
        if((currentTime - lastUpdate) > UPDATE_MARGIN) {
            shakenTimes++;
            shakeTextView.setText(shakenTimes + shakeRest);
            // Reaching the target exactly stops the ring tone and closes the wake screen.
            if (shakenTimes == shakeDifficulty) {
                activity.stopRingTone();
                activity.finish();
            }
            lastUpdate = currentTime;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];
        mAccelLast = mAccelCurrent;
        // Magnitude of the acceleration vector; a resting phone reads about 9.81 whichever way it
        // lies.
        mAccelCurrent = (float)Math.sqrt(x*x + y*y + z*z);
        float delta = mAccelCurrent - mAccelLast;
        // The filtered value loses 10% per reading and adds the change in magnitude. A steady
        // reading fades toward zero, while a jump from 9.8 to 23 adds 13.2, enough to pass the
        // threshold of 12.
        mAccel = mAccel * 0.9f + delta; // perform low-cut filter
        if(mAccel > 12){
            incrementShakenTimes();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void updateTimeTextView(){
            final TextView hourTextView = (TextView) rootView.findViewById(R.id.hourTextView);
            setTopBar(hourTextView);
            // Shows the time at once; "hh" is a 12-hour hour with a leading zero and no AM/PM
            // marker.
            hourTextView.setText(DateFormat.format("hh:mm", System.currentTimeMillis()).toString());
            // Refreshes the clock at the start of every minute and reschedules itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hourTextView.setText(DateFormat.format("hh:mm", System.currentTimeMillis()).toString());
                        // Each run measures the delay to the next full minute again, so drift does
                        // not build up; 45 s past the minute gives 60000 - 45000 = 15000 ms.
                        handler.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
                }
            }, 60000 - System.currentTimeMillis() % 60000);
    }

    private void setTopBar(TextView textView)
    {
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.hourTopBar);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // The bar is 12% of the screen height and the text 7.5% of it, in pixels; a 1920 px tall
        // screen gives a 230 px bar with 144 px text.
        layoutParams.height = (int)(resources.getDisplayMetrics().heightPixels * 0.12f);
        topBar.setLayoutParams(layoutParams);
        int textSize = (int)(resources.getDisplayMetrics().heightPixels * 0.075f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

}
