/*
 * A service that refuses binding, since onBind returns null. It arms every active saved alarm when
 * created and cancels every saved alarm, active or not, when destroyed. Both paths walk the saves
 * numbered 1 to the stored count, load each from preferences, and hand it to the Alarm instance
 * made in onCreate.
 */
package pl.weldevo.alarmclock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AlarmService extends Service {

    private Alarm alarm;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        alarm = new Alarm();
        checkForActiveAlarms(true);

        Log.d("AlarmClock", "AlarmService created");
    }

    /**
     * true schedules only the active saves; false cancels all saves.
     */
    private void checkForActiveAlarms(boolean schedule){
        AlertSave[] savedAlerts = new AlertSave[AlertSave.getPreferencesCount(this)];

        for(int a=0;AlertSave.getPreferencesCount(this)>a;a++){
            AlertSave save = new AlertSave();
            savedAlerts[a] = save.loadPreferences(this,a+1);
            if(savedAlerts[a].active && schedule){
                setUpAlarm(savedAlerts[a]);
            }
            if(!schedule){
                cancelAlarm(savedAlerts[a]);
            }
        }

    }

    private void setUpAlarm(AlertSave save){
        alarm.setAlarm(this, save);
    }

    private void cancelAlarm(AlertSave save){
        alarm.cancelAlarm(this, save);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        checkForActiveAlarms(false);
        Log.d("AlarmClock: ", "AlarmService destroyed");
    }
}
