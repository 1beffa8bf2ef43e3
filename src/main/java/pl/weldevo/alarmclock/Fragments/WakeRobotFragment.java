/*
 * Shows the robot wake challenge together with a snooze button. onCreateView wires the snooze
 * image first and then links the surface view to the overlay. The surface view gets the activity's
 * difficulty and shares its robot object with the overlay, and the overlay learns its own size
 * once it has been laid out. Taps on the overlay go to the overlay together with the activity, and
 * setActivity must be called before the view is created because both setup steps read the
 * activity.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pl.weldevo.alarmclock.Activities.WakeActivity;
import pl.weldevo.alarmclock.Alarm;
import pl.weldevo.alarmclock.R;
import pl.weldevo.alarmclock.RobotOverlay;
import pl.weldevo.alarmclock.RobotSurfaceView;

public class WakeRobotFragment extends Fragment {

    private View rootView;
    private Resources resources;
    private DisplayMetrics metrics;
    private WakeActivity activity;

    public void setActivity(WakeActivity activity) {
        this.activity = activity;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wake_robot_fragment, new FrameLayout(getActivity()));
        resources = activity.getResources();
        metrics = resources.getDisplayMetrics();
        initImageView();
        initSurfaceView();
        return rootView;
    }

    private void initSurfaceView(){
        Bitmap robot = BitmapFactory.decodeResource(resources, R.drawable.robot);

        final RobotSurfaceView surfaceView = (RobotSurfaceView)rootView.findViewById(R.id.robotSurfaceView);
        surfaceView.setRobotDifficulty(activity.disableDifficulty);

        final RobotOverlay relativeOverlay = (RobotOverlay)rootView.findViewById(R.id.relativeOverlay);
        relativeOverlay.setOverlayRobots(surfaceView.shareRobot(),robot);

        // Width and height are zero until the first layout pass, so they are read in this
        // listener. It removes itself so setSizes runs once; removeOnGlobalLayoutListener exists
        // only from Jelly Bean, and older systems need the deprecated name.
        relativeOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    relativeOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    relativeOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                relativeOverlay.setSizes(relativeOverlay.getWidth(),relativeOverlay.getHeight());
            }
        });

        relativeOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of a gesture is checked. Returning true claims the gesture,
                // so the rest of its events still come to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    relativeOverlay.checkForClicks(event,activity);
                }
                return true;
            }
        });
    }

    private void initImageView(){
        ImageView imageView = (ImageView) rootView.findViewById(R.id.robotSnoozeImageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.stopRingTone();
                Alarm alarm = new Alarm();
                int minuteMillis = 60*1000; // one minute
                // snoozeValue is in minutes; a value of 5 gives 5 * 60000 = 300000 ms. The ring
                // tone stops first, and the activity finishes only after the snooze alarm is set.
                long snoozeMilis = (activity.getSave().snoozeValue)*minuteMillis;
                alarm.setSnoozeAlarm(activity,activity.getSave(),snoozeMilis);
                activity.finish();
            }
        });
    }


}
