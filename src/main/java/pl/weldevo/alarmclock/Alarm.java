/*
 * Schedules, cancels and receives alarm broadcasts through AlarmManager, and when an alarm fires
 * it wakes the screen and opens WakeActivity. Every intent built here targets this receiver with
 * the ALARM_CALLED action and carries the AlertSave in a bundle, so onReceive can rebuild it. The
 * request code is the save's preferenceNumber, so setAlarm, setRepeatingAlarm and cancelAlarm all
 * address one shared PendingIntent per save, while snoozes use their own fixed code. Fire times
 * come from whenToCallAlarm, which picks the next enabled weekday through closestRepeating, the
 * next clock time through calculateClosest, or a stored date. AlarmManager entries here fire once,
 * so onReceive re-arms repeating alarms each time they fire.
 */
package pl.weldevo.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.AlarmManagerCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pl.weldevo.alarmclock.Activities.WakeActivity;

public class Alarm extends BroadcastReceiver {
    /**
     * Action string that onReceive filters on; every intent built here sets it, so changing it in
     * one place breaks delivery or cancellation.
     */
    private static final String ALARM_CALLED = "alarm_called";
    /**
     * Used both as the snooze PendingIntent's request code and as the value of the snooze extra.
     */
    private static final int SNOOZE_ID = 5678;
    private static final String SNOOZE_STRING = "snooze_string";
    private String TAG = "AlarmClock";


    /**
     * Returns true when any day flag except index 7 is set; an empty array gives false. Index 7 is
     * skipped even when set, so a save with only that flag is not repeating.
     */
    public static boolean checkRepeating(AlertSave data)
    {
        boolean isRepeating = false;
        boolean[] days = data.daysValue;
        for (int i = 0;days.length>i;i++)
        {
            if(days[i] && !(i == 7))
            {
                isRepeating = true;
            }
        }
        Log.d("AlarmClock","Reapeating alarm is set to "+isRepeating);
        return isRepeating;
    }

    /**
     * Returns the epoch millis of the next enabled weekday at data.timeValue after current, with
     * day indices running from Monday as 0 to Sunday as 6.
     */
    public static long closestRepeating(AlertSave data, long current)
    {
        boolean[] days = data.daysValue;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(current);
        c.set(Calendar.SECOND, 0);


        // Calendar numbers Sunday as 1 and Monday as 2, so subtracting 2 maps Monday to 0 and
        // leaves Sunday at -1, which the next step moves to 6.
        int today = c.get(Calendar.DAY_OF_WEEK)-2;
        int closestDay = 0;

        if(today == -1)
        {
            today = 6;
        }


        closestDay = calculateNextDay(days, today);


        // Because of short-circuit evaluation, shouldAddWeekToRepeating runs only when the first
        // match is today, and it also moves c to midnight. Example: only Monday is set, it is
        // Monday 08:00 and the alarm is at 07:00, so this gives true; the search from Tuesday
        // wraps back to 0, which becomes 7, one week ahead.
        if(closestDay<today || (closestDay == today && shouldAddWeekToRepeating(c,data)))
        {
            // search from tomorrow; a day not after today falls into next week
            closestDay = calculateNextDay(days, (today+1)%7);
            if(closestDay<=today)
            {
                closestDay += 7;
            }
        }





        // Example: today is Wednesday (2) and only Monday is set. The first scan wraps to 0, the
        // rescan from 3 also returns 0, adding 7 gives 7, so day is 5.
        int day = closestDay-today;

        // Whether or not c was already moved to midnight above, this yields midnight of current's
        // day plus timeValue.
        long start = calculateStarFrom(c,data);



        return day*TimeUnit.DAYS.toMillis(1)+start;
    }


    /**
     * Scans the day flags from the start index upward and wraps from 6 back to 0, returning the
     * first set index, so a match earlier in the week comes back smaller than the start. Only
     * indices below days.length-1 are checked, and 0 is returned only when the start index already
     * fails that bound. Example: Monday and Thursday set, start 4: it checks 4, 5 and 6, then
     * returns 0.
     */
    private static int calculateNextDay(boolean[] days, int today)
    {
        for(int a = today; days.length-1>a; a++)
        {
            if(days[a])
            {
                return a;
            }

            // Setting a to -1 lets the loop's increment continue at 0.
            if(a == 6)
            {
                a=-1;
            }

        }
        return 0;


    }


    /**
     * Takes the time elapsed since c's midnight and subtracts it from c's time, then adds
     * timeValue, which gives that day's midnight plus the alarm's time of day. As a side effect, c
     * is left set to midnight.
     */
    public static long calculateStarFrom(Calendar c, AlertSave data)
    {
        long WhatTimeIs = c.getTimeInMillis();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long startFrom = WhatTimeIs - c.getTimeInMillis();
        return WhatTimeIs + data.timeValue - startFrom;
    }


    /**
     * True when the time elapsed since c's midnight is at least timeValue, so an alarm time equal
     * to now counts as passed. Example: 08:00 is 28,800,000 ms and 07:00 is 25,200,000 ms, so the
     * result is true. Like calculateStarFrom, it leaves c at midnight.
     */
    public static boolean shouldAddWeekToRepeating(Calendar c, AlertSave data)
    {
        long WhatTimeIs = c.getTimeInMillis();

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long startFrom = WhatTimeIs - c.getTimeInMillis();

        return startFrom >= data.timeValue;

    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Only broadcasts carrying ALARM_CALLED are handled; the save comes back from the bundle
        // through AlertSave.CREATOR.
        if(intent.getAction().equals(ALARM_CALLED)) {
            Log.d(TAG, "Alarm called on " + DateFormat.format("hh:mm:ss", System.currentTimeMillis()).toString());

            AlertSave alarmSave = intent.getBundleExtra("alarm_bundle").getParcelable("alarm_save");

            // The AlarmManager entries fire once, so a repeating alarm is re-armed for its next
            // day here, before the wake screen opens.
            if (checkRepeating(alarmSave)) {
                setRepeatingAlarm(context, alarmSave);
            }



            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is held only around the
            // startActivity call.
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Alarm");
            wl.acquire();

            Intent wakeActivity = new Intent(context, WakeActivity.class);
            wakeActivity.putExtra("alarm_save", alarmSave);
            // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
            wakeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wakeActivity);

            wl.release();
        }
    }


    /**
     * Schedules a one-shot wake-up snoozeTime millis from now. Under the fixed SNOOZE_ID request
     * code, a later snooze matches the same PendingIntent, so it replaces the earlier one rather
     * than adding a second.
     */
    public void setSnoozeAlarm(Context context, AlertSave optimizedData, long snoozeTime){

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


        Intent alarmIntent = new Intent(context, Alarm.class);
        alarmIntent.putExtra(SNOOZE_STRING, SNOOZE_ID);
        alarmIntent.setAction(ALARM_CALLED);


        Bundle b = new Bundle();
        b.putParcelable("alarm_save", optimizedData);
        alarmIntent.putExtra("alarm_bundle", b);

        // Extras take no part in PendingIntent matching, so the request code alone keeps this
        // separate from per-save alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, SNOOZE_ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        long whenSnooze = System.currentTimeMillis() + snoozeTime;


        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP, whenSnooze, pendingIntent);

        CharSequence date = DateFormat.format("yyyy-MM-dd hh:mm:ss", whenSnooze);
        Toast.makeText(context, "Alarm will call on " + date.toString(), Toast.LENGTH_SHORT).show();

        Log.d(TAG, "Alarm set to " + DateFormat.format("hh:mm:ss", whenSnooze).toString());
    }


    /**
     * Arms the next weekday occurrence under the save's preferenceNumber, replacing any alarm
     * already set for that save by setAlarm or an earlier call.
     */
    public void setRepeatingAlarm(Context context, AlertSave optimizedData)
    {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


        Intent alarmIntent = new Intent(context, Alarm.class);
        alarmIntent.setAction(ALARM_CALLED);


        Bundle b = new Bundle();
        b.putParcelable("alarm_save", optimizedData);
        alarmIntent.putExtra("alarm_bundle", b);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, optimizedData.preferenceNumber, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        long when = closestRepeating(optimizedData, System.currentTimeMillis());


        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP, when, pendingIntent);

        CharSequence date = DateFormat.format("yyyy-MM-dd hh:mm:ss", when);
        Toast.makeText(context, "Alarm will call on " + date.toString(), Toast.LENGTH_SHORT).show();

        Log.d(TAG, "Alarm set to " + DateFormat.format("yyyy-MM-dd hh:mm:ss", when).toString());
    }


    public void cancelRepeatingAlarm(Context context, AlertSave optimizedData)
    {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


        Intent alarmIntent = new Intent(context, Alarm.class);
        alarmIntent.setAction(ALARM_CALLED);


        Bundle b = new Bundle();
        b.putParcelable("alarm_save", optimizedData);
        alarmIntent.putExtra("alarm_bundle", b);

        // FLAG_NO_CREATE returns null when nothing matching is pending, so cancelling a save that
        // was never scheduled does nothing. Matching ignores the bundle, so any AlertSave with the
        // same preferenceNumber cancels the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, optimizedData.preferenceNumber, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if(pendingIntent !=null){
            alarmMgr.cancel(pendingIntent);
        }


    }


    /**
     * Arms the save at the time chosen by whenToCallAlarm. FLAG_UPDATE_CURRENT refreshes the
     * bundled AlertSave on an existing PendingIntent for this preferenceNumber.
     */
    public void setAlarm(Context context, AlertSave optimizedData){
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, Alarm.class);
        alarmIntent.setAction(ALARM_CALLED);


        Bundle b = new Bundle();
        b.putParcelable("alarm_save", optimizedData);
        alarmIntent.putExtra("alarm_bundle", b);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, optimizedData.preferenceNumber, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long when = whenToCallAlarm(optimizedData);
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmMgr, AlarmManager.RTC_WAKEUP, when, pendingIntent);

        CharSequence date = DateFormat.format("yyyy-MM-dd hh:mm:ss", when);

        Toast.makeText(context, "Alarm will call on " + date.toString(), Toast.LENGTH_SHORT).show();

        Log.d(TAG, "Alarm set to " + DateFormat.format("yyyy-MM-dd hh:mm:ss", when).toString());
    }


    /**
     * Uses the same lookup as cancelRepeatingAlarm, so it also removes alarms armed by
     * setRepeatingAlarm or re-armed in onReceive.
     */
    public void cancelAlarm(Context context, AlertSave optimizedData){

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, Alarm.class);
        alarmIntent.setAction(ALARM_CALLED);


        Bundle b = new Bundle();
        b.putParcelable("alarm_save", optimizedData);
        alarmIntent.putExtra("alarm_bundle", b);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, optimizedData.preferenceNumber, alarmIntent, PendingIntent.FLAG_NO_CREATE);

        if(pendingIntent !=null){
            alarmMgr.cancel(pendingIntent);
        }

    }

    /**
     * A dateValue of 0 means no fixed date: if weekday flags are set it uses closestRepeating,
     * otherwise the next occurrence of the clock time. With a date, a repeating save whose date
     * and time have passed falls back to its weekdays, and every other case returns dateValue plus
     * timeValue.
     */
    public long whenToCallAlarm(AlertSave save){
        if(save.dateValue == 0) {
            if (checkRepeating(save)) {
                return closestRepeating(save, System.currentTimeMillis());
            } else {
                return calculateClosest(save);
            }
        }
        else{
            if(checkRepeating(save)&&checkIfDateIsPast(save)) {
                    return closestRepeating(save, System.currentTimeMillis());
                }
                else{
                    return save.dateValue + save.timeValue;
                }
        }
    }

    private boolean checkIfDateIsPast(AlertSave save){
        return  (save.dateValue + save.timeValue< System.currentTimeMillis());

    }

    /**
     * Counts forward from the current hour and minute to the target hour and minute, each
     * wrapping, then adds both delays to now with seconds zeroed, so the result lies within the
     * next 24 hours.
     */
    private long calculateClosest(AlertSave save){
        // timeValue is split into whole hours and the leftover minutes; any seconds in it are
        // dropped.
        int time = (int)TimeUnit.MILLISECONDS.toHours(save.timeValue);
        int minute = (int) (TimeUnit.MILLISECONDS.toMinutes(save.timeValue) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(save.timeValue)));

        Calendar c = Calendar.getInstance();


        c.setTimeInMillis(System.currentTimeMillis());

        c.set(Calendar.SECOND, 0);

        // set when the minute count wraps past the full hour, so one hour less is needed
        boolean add24 = false;

        int closestMinute, hour, hourDelay = 0, minuteDelay = 0;

        hour = c.get(Calendar.HOUR_OF_DAY);


        closestMinute = c.get(Calendar.MINUTE);



        // Each step advances one hour, wrapping 23 to 0, until the target hour is reached.
        while((hour<24 && hour!=time)){
            hourDelay++;
            if(hour==23){
                hour=-1;

            }
            hour++;
        }


        while((closestMinute<60 && closestMinute!=minute)){

            minuteDelay++;
            if(closestMinute==59){
                closestMinute=-1;
                add24 = true;

            }
            closestMinute++;
        }

        // Example: now 10:50 with target 11:10 gives hourDelay 1, and the minutes wrap after 20
        // steps, so hourDelay drops to 0 and the result is 11:10. With target 10:10, hourDelay
        // becomes -1, is raised to 23, and the alarm lands 23h20m later.
        if(add24) {
            hourDelay--;
            if (hourDelay < 0) {
                hourDelay += 24;

            }
        }

        long hours = TimeUnit.HOURS.toMillis(hourDelay);
        long minutes = TimeUnit.MINUTES.toMillis(minuteDelay);




        c.setTimeInMillis(c.getTimeInMillis()+hours+minutes);



        Log.d(TAG, "Closest " + DateFormat.format("yyyy-MM-dd hh:mm:ss", c.getTimeInMillis()).toString());

        return  c.getTimeInMillis();
    }

}
