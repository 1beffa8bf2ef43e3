/*
 * Draws one Robot on a surface from a background thread. init loads the bitmap, creates the Robot
 * and registers a holder callback. surfaceCreated starts a RobotThread that loops through update,
 * lock, draw and post, and surfaceDestroyed stops that loop and waits for the thread. shareRobot
 * hands out the same Robot instance.
 */
package pl.weldevo.alarmclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RobotSurfaceView extends SurfaceView {

    private SurfaceHolder surfaceHolder;
    private RobotThread robotThread;
    private Robot robot;
    private Bitmap robotBitmap;

    public RobotSurfaceView(Context context) {
        super(context);
        init();
    }

    public RobotSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RobotSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Robot shareRobot() {
        return robot;
    }

    /**
     * 0, 1 and 2 map to 0.5, 1 and 1.5 pixels per millisecond. Any other value keeps the current
     * speed.
     */
    public void setRobotDifficulty(int difficulty) {
        switch (difficulty){
            case 0:
                robot.setSpeed(0.5f);
                break;
            case 1:
                robot.setSpeed(1f);
                break;
            case 2:
                robot.setSpeed(1.5f);
                break;
            default:
                break;
        }
    }

    public class RobotThread extends Thread {

        /**
         * volatile, so the loop sees the flag that surfaceDestroyed sets from another thread.
         */
        private volatile boolean running = false;
        private SurfaceHolder holder;
        private Robot robot;
        private RobotSurfaceView robotSurfaceView;

        public RobotThread(SurfaceHolder holder, Robot robot, RobotSurfaceView robotSurfaceView) {
            this.holder = holder;
            this.robot = robot;
            this.robotSurfaceView = robotSurfaceView;
        }

        public void run() {
            Canvas c;
            // There is no sleep between frames. Robot.update scales each step by real elapsed
            // time, so speed does not depend on frame rate.
            while (running) {
                robot.update();
                c = null;

                try {
                    // lockCanvas returns null when the surface is unavailable, and the finally
                    // block then skips both drawing and unlocking.
                    c = holder.lockCanvas(null);
                    synchronized (holder) {
                        // RobotThread is an inner class, so this calls postInvalidate on the
                        // enclosing view.
                        postInvalidate();
                    }

                } finally {
                    if (c != null) {
                        robotSurfaceView.doDraw(c);
                        holder.unlockCanvasAndPost(c);
                    }

                }

            }

        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    private void init() {
        surfaceHolder = getHolder();

        robotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.robot);

        robot = new Robot();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                /**
                 * Initialize Thread
                 */
                robotThread = new RobotThread(RobotSurfaceView.this.surfaceHolder, robot, RobotSurfaceView.this);
                robotThread.setRunning(true);
                robotThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                /**
                 * Stop thread
                 */
                robotThread.setRunning(false);
                // join is retried until it finishes without interruption, so the callback does not
                // return while the thread can still draw.
                boolean retry = true;
                while (retry) {
                    try {
                        robotThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void doDraw(Canvas c) {
        c.drawColor(Color.WHITE);
        // The robot's int position is used as the bitmap's top-left corner.
        c.drawBitmap(robotBitmap, robot.xRobot, robot.yRobot, null);
    }
}
