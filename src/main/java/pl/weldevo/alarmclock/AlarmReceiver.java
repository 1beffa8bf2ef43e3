/*
 * Re-registers every saved alarm when the device finishes booting or a refresh_broadcast action
 * arrives, since AlarmManager entries do not survive a reboot. Saves are read by number from 1 to
 * the stored count. Each one's pending alarm is cancelled first and re-armed through
 * Alarm.setAlarm only if it is active, so saves that are turned off end with nothing scheduled.
 */
package pl.weldevo.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Created anew in onReceive before refreshAlarms runs, and the helpers below depend on that.
     */
    private Alarm alarm;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("refresh_broadcast")) {
            alarm = new Alarm();
            refreshAlarms(context);
        }


    }

    private void refreshAlarms(Context context){

        AlertSave[] savedAlarms = new AlertSave[AlertSave.getPreferencesCount(context)];

        // Slot numbers start at 1, so array index a holds slot a+1.
        for(int a=0;AlertSave.getPreferencesCount(context)>a;a++){
            AlertSave save = new AlertSave();
            savedAlarms[a] = save.loadPreferences(context,a+1);
            cancelAlarm(savedAlarms[a], context);
            if(savedAlarms[a].active){
                setUpAlarm(savedAlarms[a],context);
            }
        }
        Log.d("AlarmClock", "Alarms refreshed");

    }

    private void setUpAlarm(AlertSave save, Context context) {
        alarm.setAlarm(context, save);
    }

    private void cancelAlarm(AlertSave save, Context context) {
        alarm.cancelAlarm(context, save);
    }

    private void setRepeatingAlarm(AlertSave save, Context context) { alarm.setRepeatingAlarm(context, save); }
}
