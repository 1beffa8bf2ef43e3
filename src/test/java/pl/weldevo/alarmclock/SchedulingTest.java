/*
 * Checks when alarms get armed and what trigger time Alarm computes for them. Alarms are written
 * with Host.store, whose arguments here are time of day, date (zero when none), disable mode,
 * difficulty, active flag and optional weekday indexes counted from Monday as 0. They are then
 * armed by a boot broadcast or by the alarm service's lifecycle, or passed to whenToCallAlarm and
 * closestRepeating. Fixed instants are built with at in the local zone, so those cases hold in any
 * time zone.
 */
package pl.weldevo.alarmclock;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Midnight of the given date, in the local zone, plus the given time of day.
     */
    private static long at(int year, int month, int day, long timeOfDay) {
        // clear() wipes the current time and every field, so only the given date remains; the
        // month is zero-based, so 11 is December.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() + timeOfDay;
    }

    @Test
    public void bootCompletedArmsEveryActiveAlarm() {
        Host.store(8 * HOUR, 0, "STANDARD", 0, true);
        Host.store(9 * HOUR, 0, "STANDARD", 0, false);
        Host.store(10 * HOUR, 0, "STANDARD", 0, true, 4);
        // Storing alone arms nothing; only the boot broadcast arms, and only the active alarms at
        // 8 and 10.
        assertTrue(Host.alarms().isEmpty());
        Host.context().sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        Host.idle();
        assertEquals(Arrays.asList(8, 10), Host.armedHours());
    }

    @Test
    public void alarmServiceArmsWhenCreatedAndCancelsWhenDestroyed() {
        Host.store(8 * HOUR, 0, "STANDARD", 0, true);
        Host.store(9 * HOUR, 0, "STANDARD", 0, false);
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        assertEquals(Collections.singletonList(8), Host.armedHours());
        service.destroy();
        assertTrue(Host.alarms().isEmpty());
    }

    @Test
    public void withoutDateOrDaysTheAlarmRingsWithinADay() {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // Seconds are dropped, so a time two minutes past the current minute lies more than one
        // and at most two minutes ahead: at 10:30:45, an alarm at 10:32 is 75 s away.
        long sinceMidnight = c.get(Calendar.HOUR_OF_DAY) * HOUR + c.get(Calendar.MINUTE) * MINUTE;
        Alarm alarm = new Alarm();

        long soon = alarm.whenToCallAlarm(Host.store((sinceMidnight + 2 * MINUTE) % DAY, 0, "STANDARD", 0, true));
        assertTrue(soon - now > MINUTE && soon - now <= 2 * MINUTE);
        // Two minutes before the current minute has already passed today, so the alarm rolls to
        // tomorrow, just under a day minus two minutes ahead; % DAY keeps both stored times valid
        // near midnight.
        long late = alarm.whenToCallAlarm(Host.store((sinceMidnight + DAY - 2 * MINUTE) % DAY, 0, "STANDARD", 0, true));
        assertTrue(late - now > DAY - 3 * MINUTE && late - now <= DAY - 2 * MINUTE);
    }

    @Test
    public void weekdaysGiveTheNextEnabledDay() {
        // 2026-12-14 is a Monday; only Monday and Thursday are enabled, at 07:00.
        AlertSave save = Host.store(7 * HOUR, 0, "STANDARD", 0, true, 0, 3);
        // Monday 06:00 gives 07:00 the same day, and Monday 08:00 skips to Thursday; Friday and
        // Sunday mornings both wrap to the next Monday.
        assertEquals(at(2026, 11, 14, 7 * HOUR), Alarm.closestRepeating(save, at(2026, 11, 14, 6 * HOUR)));
        assertEquals(at(2026, 11, 17, 7 * HOUR), Alarm.closestRepeating(save, at(2026, 11, 14, 8 * HOUR)));
        assertEquals(at(2026, 11, 21, 7 * HOUR), Alarm.closestRepeating(save, at(2026, 11, 18, 9 * HOUR)));
        assertEquals(at(2026, 11, 21, 7 * HOUR), Alarm.closestRepeating(save, at(2026, 11, 20, 9 * HOUR)));

        // Only Monday: once today's time has passed, the alarm is a week on.
        AlertSave monday = Host.store(7 * HOUR, 0, "STANDARD", 0, true, 0);
        assertEquals(at(2026, 11, 21, 7 * HOUR), Alarm.closestRepeating(monday, at(2026, 11, 14, 7 * HOUR)));
        // Only Sunday, on a Sunday morning.
        AlertSave sunday = Host.store(7 * HOUR, 0, "STANDARD", 0, true, 6);
        assertEquals(at(2026, 11, 20, 7 * HOUR), Alarm.closestRepeating(sunday, at(2026, 11, 20, 6 * HOUR)));
    }

    @Test
    public void aDateGivesDatePlusTimeUnlessItPassedOnARepeatingAlarm() {
        Alarm alarm = new Alarm();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + DAY);
        long date = at(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0);
        assertEquals(date + 7 * HOUR, alarm.whenToCallAlarm(Host.store(7 * HOUR, date, "STANDARD", 0, true)));

        // date is tomorrow's midnight, so date minus a week lies six days in the past; with every
        // weekday enabled, that passed date gives way to the next repeat counted from now.
        AlertSave passed = Host.store(7 * HOUR, date - 7 * DAY, "STANDARD", 0, true, 0, 1, 2, 3, 4, 5, 6);
        long next = alarm.whenToCallAlarm(passed);
        assertEquals(Alarm.closestRepeating(passed, System.currentTimeMillis()), next);
        assertTrue(next > System.currentTimeMillis());
    }
}
