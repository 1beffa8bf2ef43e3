/*
 * Lists the saved alarms and lets the user edit or delete them. Alarms live in preferences as
 * AlertSave slots numbered from 1 up to AlertSave.getPreferencesCount, and populateListView
 * reloads all of them into the list on every onResume. A tap reloads the slots and opens
 * CreateAlarmActivity with the chosen save. A long press asks for confirmation and then deletes.
 * Deleting renumbers the later saves, cancels and removes the last slot, lowers the count,
 * broadcasts a refresh to AlarmReceiver, and rebuilds the list.
 */
package pl.weldevo.alarmclock.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import pl.weldevo.alarmclock.Adapters.ManageListViewAdapter;
import pl.weldevo.alarmclock.Alarm;
import pl.weldevo.alarmclock.AlarmReceiver;
import pl.weldevo.alarmclock.AlertSave;
import pl.weldevo.alarmclock.R;
import pl.weldevo.netigenapi.BaseDrawerLayoutActivity;
import pl.weldevo.viewpager.DrawerManager;

public class ManageAlarmsActivity extends BaseDrawerLayoutActivity {
    private ListView listView;
    private Activity activity;
    private Resources resources;

    @Override
    public int getContentViewID() {
        return R.layout.manage_alarms_activity;
    }

    @Override
    public String getAdmobAppID() {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    public String getBannerId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public String getFullScreenId() {
        return "YOUR_FULLSCREEN_AD_UNIT_ID";
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return false;
    }

    @Override
    public DrawerManager initDrawerManagerOnCreate() {
        return new DrawerManager(this,
                (ListView) findViewById(R.id.left_drawer),
                (DrawerLayout) findViewById(R.id.drawer_layout),
                findViewById(R.id.setting_button),
                R.id.fragments_placeholder, false);
    }

    @Override
    public RelativeLayout getBannerRelativeLayout() {
        return (RelativeLayout) findViewById(R.id.adsLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        resources = getResources();
        setBackgroundClock(resources);
        // The list is filled in onResume, which Android always runs after onCreate, so it is not
        // populated here.
        listView = (ListView) findViewById(R.id.manageAlarmsListView);
    }

    private void populateListView() {
        // Slots are 1-based and the array is 0-based, so slot count + 1 lands at index count. With
        // 3 saves, slots 1, 2 and 3 go to indices 0, 1 and 2, and row position p shows slot p + 1.
        AlertSave[] arrayOfAlertSaves = new AlertSave[AlertSave.getPreferencesCount(this)];
        int count = 0;
        while (AlertSave.getPreferencesCount(this) > count) {
            AlertSave alertSave = new AlertSave();
            alertSave = alertSave.loadPreferences(activity, count + 1);
            arrayOfAlertSaves[count] = alertSave;
            count++;
        }

        ManageListViewAdapter adapter = new ManageListViewAdapter(this, arrayOfAlertSaves);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an array index by editAlarm, which reloads the slots
                // rather than reading the adapter.
                editAlarm(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press, so onItemClick does not also fire and
                // open the editor.
                return true;
            }
        });
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deleteMessage);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlarm(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog deleteMessageDialog = builder.create();
        deleteMessageDialog.show();
    }

    private void deleteAlarm(int position) {
        // The slots are reloaded so that position indexes the current store, not an array built
        // earlier.
        AlertSave[] arrayOfAlertSaves = new AlertSave[AlertSave.getPreferencesCount(this)];
        int count = 0;
        while (AlertSave.getPreferencesCount(this) > count) {
            AlertSave alertSave = new AlertSave();
            alertSave = alertSave.loadPreferences(activity, count + 1);
            arrayOfAlertSaves[count] = alertSave;
            count++;
        }
        deleteAlarm(arrayOfAlertSaves[position]);
        // The list is rebuilt because the slot count has shrunk and the saves after the deleted
        // one have moved down.
        populateListView();
    }

    private void deleteAlarm(AlertSave save) {
        // The deleted save's 1-based slot number. Index count holds slot count + 1, so count >=
        // deletedNumber selects exactly the slots after it.
        int deletedNumber = save.preferenceNumber;
        AlertSave[] arrayOfAlertSaves = new AlertSave[AlertSave.getPreferencesCount(this) + 1];

        // Saves after the deleted one are renumbered, then the last slot is removed
        int count = 0;
        // The count is read once, before anything changes, so the loop bound and the last-slot
        // index stay fixed. Example: with 4 saves and slot 2 deleted, indices 2 and 3 (slots 3 and
        // 4) get fixPreferences, then slot 4 is cancelled and deleted and the count drops to 3.
        int maxCount = AlertSave.getPreferencesCount(this);
        while (maxCount > count) {
            AlertSave alertSave = new AlertSave();
            alertSave = alertSave.loadPreferences(activity, count + 1);
            arrayOfAlertSaves[count] = alertSave;
            if (count >= deletedNumber) {
                arrayOfAlertSaves[count].fixPreferences(this);
            }
            count++;
        }

        // The freed last slot's AlarmManager entry is cancelled here, since a refresh walks only
        // slots 1 to the new count; the refresh then re-arms the renumbered saves.
        new Alarm().cancelAlarm(this, new AlertSave().loadPreferences(this, maxCount));
        // maxCount - 1 is the last loaded save, so this needs at least one save, which holds when
        // called from a list row.
        arrayOfAlertSaves[maxCount - 1].deleteSave(this, maxCount);
        arrayOfAlertSaves[maxCount - 1].reducePreferenceCount(this);
        sendBroadcast(new Intent(this, AlarmReceiver.class).setAction(CreateAlarmActivity.REFRESH_BROADCAST));
    }

    private void editAlarm(int position) {
        AlertSave[] arrayOfAlert = new AlertSave[AlertSave.getPreferencesCount(this)];
        int count = 0;
        while (AlertSave.getPreferencesCount(this) > count) {
            AlertSave save = new AlertSave();
            save = save.loadPreferences(activity, count + 1);
            arrayOfAlert[count] = save;
            count++;
        }
        // Position p maps to slot p + 1, matching the order populateListView shows.
        AlertSave chosenSave = arrayOfAlert[position];
        Intent goToEdit = new Intent(activity, CreateAlarmActivity.class);
        // WakeActivity reads the save under the same "alarm_save" key, via getParcelableExtra.
        goToEdit.putExtra("edit_alarm", true);
        goToEdit.putExtra("alarm_save", chosenSave);
        startActivity(goToEdit);
    }

    private void setBackgroundClock(Resources resources) {
        ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundClockManage);
        Bitmap bitmapClock = BitmapFactory.decodeResource(resources, R.drawable.zegar_wm);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The clock is scaled to a square 80% of the screen width, and the height is ignored. On a
        // 1080 px wide screen it is 864 x 864 px, with filtering off.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapClock, (int) (metrics.widthPixels * 0.8f), (int) (metrics.widthPixels * 0.8f), false);
        backgroundImageView.setImageBitmap(bitmapResized);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here shows changes made in CreateAlarmActivity, or by a delete, once the user
        // returns to this screen.
        populateListView();
    }
}
