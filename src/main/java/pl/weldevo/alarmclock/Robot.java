/*
 * Moves a point toward random targets inside a rectangle, one step per update call. Nothing moves
 * until setMax gives the bounds. Each update then picks a target if needed, fixes the straight
 * road to it from the current position, and steps along that road by elapsed milliseconds times
 * speed. Reaching the target on both axes, or leaving the rectangle, makes the next update pick a
 * new target.
 */
package pl.weldevo.alarmclock;

import java.util.Random;

public class Robot {

    public int xRobot = 0;
    public int yRobot = 0;

    private int xPoint;
    private int yPoint;

    private int xMax;
    private int yMax;

    private boolean isMaxSet = false;

    private boolean pointRandomized = false;
    private boolean roadCalculated = false;

    private int xRoad;
    private int yRoad;

    /**
     * Zero means update has never run, so the first call keeps updateDelta at 0 and the robot does
     * not move.
     */
    private long lastUpdate = 0;
    private long updateDelta = 0;
    /**
     * Pixels per millisecond along the road.
     */
    private float moveSpeed = 0.5f;

    private boolean xReached = false;
    private boolean yReached = false;

    // Fractional speed carried over while a frame's movement rounds down to zero pixels
    private double xSpeedRest = 0;
    private double ySpeedRest = 0;

    public void setSpeed(float speed) {
        moveSpeed = speed;
    }

    public void update() {

        if (lastUpdate != 0) {
            updateDelta = System.currentTimeMillis() - lastUpdate;
        }

        if (isMaxSet) {

            if (!pointRandomized) {
                randomizePoint();
            }

            if (!roadCalculated) {
                calculateRoad();
            }

            if (pointRandomized && roadCalculated) {
                moveRobot();
            }
        }

        lastUpdate = System.currentTimeMillis();

    }

    private void moveRobot() {
        // Speed is split by road direction: a road of (300, 400) has length 500, so at 0.5 the x
        // speed is 0.3 and the y speed is 0.4.
        double ySpeed = moveSpeed * Math.abs(yRoad / roadLength()) + ySpeedRest;
        double xSpeed = moveSpeed * Math.abs(xRoad / roadLength()) + xSpeedRest;
        // The compound assignment narrows to int, so 0.3 * 16 ms = 4.8 moves x by 4 px.
        xRobot += Math.signum(xRoad) * xSpeed * updateDelta;
        yRobot += Math.signum(yRoad) * ySpeed * updateDelta;

        // A step that truncates to zero carries the whole axis speed into the next frame, so 0.3
        // over 2 ms moves nothing but the next frame uses 0.6.
        if ((int)(Math.signum(xRoad) * xSpeed * updateDelta) == 0 ){
            xSpeedRest = xSpeed;
        } else {
            xSpeedRest = 0;
        }

        if ((int)(Math.signum(yRoad) * ySpeed * updateDelta) == 0 ){
            ySpeedRest = ySpeed;
        } else {
            ySpeedRest = 0;
        }


        checkReached();
    }


    private double roadLength() {
        return Math.sqrt((double) xRoad * xRoad + (double) yRoad * yRoad);
    }

    private void checkReached() {

        // A zero road component takes the else branch, where the robot already sits on the target,
        // so that axis counts as reached.
        if (Math.signum(xRoad) == 1) {
          if (xRobot >= xPoint){
              xReached = true;
          }
        } else {
            if (xRobot <= xPoint){
                xReached = true;
            }
        }

        if (Math.signum(yRoad) == 1) {
            if (yRobot >= yPoint){
                yReached = true;
            }
        } else {
            if (yRobot <= yPoint){
                yReached = true;
            }
        }

        if (xReached && yReached){
            startNewRun();
        }

        if (xRobot > xMax || xRobot < 0 || yRobot > yMax || yRobot < 0) {
            startNewRun();
        }
    }

    private void startNewRun(){
        pointRandomized = false;
        roadCalculated = false;

        xReached = false;
        yReached = false;
    }
    private void randomizePoint() {
        Random rand = new Random();
        // nextInt needs a positive bound, so setMax must get a width and height above zero, or
        // this throws IllegalArgumentException.
        xPoint = rand.nextInt(xMax);
        yPoint = rand.nextInt(yMax);
        pointRandomized = true;
    }

    private void calculateRoad() {
        xRoad = xPoint - xRobot;
        yRoad = yPoint - yRobot;
        roadCalculated = true;
    }

    public void setMax(int width, int height) {
        xMax = width;
        yMax = height;
        isMaxSet = true;
    }
}
