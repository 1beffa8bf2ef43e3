/*
 * Binds a Robot and its bitmap to a layout, so the robot's bounds fit the view and a touch on the
 * robot ends the wake screen. setOverlayRobots must run before setSizes, because setSizes reads
 * both the robot and the bitmap.
 */
package pl.weldevo.alarmclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import pl.weldevo.alarmclock.Activities.WakeActivity;

public class RobotOverlay extends RelativeLayout {

    private int width;
    private int height;
    private Robot robot;
    private Bitmap robotBitmap;


    public RobotOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RobotOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotOverlay(Context context) {
        super(context);
    }

    public void setOverlayRobots(Robot robot, Bitmap robotBitmap) {
        this.robot = robot;
        this.robotBitmap = robotBitmap;

    }

    public void setSizes(int width, int height) {
        this.width = width;
        this.height = height;
        startOverlay();
    }

    private void startOverlay() {
        // Subtracting the bitmap size limits the top-left corner so the whole image stays inside
        // the view.
        robot.setMax(width - robotBitmap.getWidth() , height - robotBitmap.getHeight());
    }

    public void checkForClicks(MotionEvent event, WakeActivity wakeActivity) {
        int mX = (int) event.getX();
        int mY = (int) event.getY();

        // The hit test uses strict inequalities, so a touch exactly on the bitmap edge misses. A
        // hit stops the ringtone and closes the activity.
        if (mX > robot.xRobot && mX < robot.xRobot + robotBitmap.getWidth()){
            if (mY > robot.yRobot && mY < robot.yRobot + robotBitmap.getHeight()){
                Log.d("AlarmClock", "Robot Clicked");
                wakeActivity.stopRingTone();
                wakeActivity.finish();
            }
        }



    }

    public Robot getRobot() {
        return robot;
    }


}
