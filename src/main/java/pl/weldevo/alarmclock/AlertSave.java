/*
 * Holds one alarm's settings and moves them between SharedPreferences and Parcels. Each save
 * occupies a numbered slot in the used_preferences file: every field is stored under its key name
 * plus the slot number, such as TIME2, and each day flag under its day label from the
 * daysListViewItems resource plus the number. PREFERENCE_COUNT records how many slots exist, and
 * readers walk slots 1 to that count, so the numbers must stay contiguous. savePreferences appends
 * a slot, loadPreferences fills this object from one, and the Parcel form carries a loaded save
 * inside alarm intents.
 */
package pl.weldevo.alarmclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class AlertSave implements Parcelable {

    public static final String MY_PREFS = "used_preferences";
    /**
     * Scratch handles that each method resets; they are not written to the Parcel.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Only a scratch copy of the stored count, used during savePreferences and
     * reducePreferenceCount.
     */
    private int preferenceCount;

    public static final String PREFERENCE_COUNT = "preference_count";
    /**
     * Key prefix for the slot's own stored number, which is read back into preferenceNumber.
     */
    private final String PREFERENCE_NUMBER = "preference_number" ;
    private final String TIME = "TIME";
    private final String DATE = "DATE";
    private final String SOUND = "SOUND";
    private final String SNOOZE = "SNOOZE";
    private final String DISABLE = "DISABLE";
    private final String DIFFICULTY = "DIFFICULTY";
    private final String ACTIVE = "ACTIVE";
    private final String TARGET_TIME = "TARGET_TIME";

    /**
     * Alarm time of day in milliseconds after midnight, which Alarm adds to a day's midnight.
     */
    public long timeValue;
    /**
     * Millis of a fixed date, or 0 for none; Alarm adds timeValue to it.
     */
    public long dateValue;
    /**
     * Parallel to daysValue: daysValue[i] is stored under daysTag[i] plus the slot number, and
     * Alarm reads indices 0 to 6 as Monday to Sunday.
     */
    public String[] daysTag;
    public boolean[] daysValue;
    public String soundValue;
    public int snoozeValue;
    public String disableValue;
    public int disableDifficulty;
    public boolean active;

    /**
     * Slot number, which Alarm also uses as the PendingIntent request code.
     */
    public int preferenceNumber;

    public AlertSave() {


    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * corrupts every later field.
     */
    protected AlertSave(Parcel in) {
        timeValue = in.readLong();
        dateValue = in.readLong();
        daysTag = in.createStringArray();
        daysValue =  in.createBooleanArray();
        soundValue = in.readString();
        snoozeValue = in.readInt();
        disableValue = in.readString();
        disableDifficulty = in.readInt();
        active = in.readByte() != 0;
        preferenceNumber = in.readInt();
    }

    /**
     * Lets Bundle.getParcelable rebuild saves sent in alarm intents.
     */
    public static final Creator<AlertSave> CREATOR = new Creator<AlertSave>() {
        @Override
        public AlertSave createFromParcel(Parcel in) {
            return new AlertSave(in);
        }

        @Override
        public AlertSave[] newArray(int size) {
            return new AlertSave[size];
        }
    };

    /**
     * Returns the number of stored slots, 0 if nothing was ever saved.
     */
    public static int getPreferencesCount(Context context){
        return context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE).getInt(PREFERENCE_COUNT, 0);
    }

    /**
     * Sets the in-memory fields only and keeps the given arrays by reference; nothing is stored
     * and preferenceNumber is left unchanged.
     */
    public void fillPreference(long time, long date, String[] daysTag, boolean[] daysValue, String sound, int snooze, String disable, int disableDifficulty, boolean active) {
        this.timeValue = time;
        this.dateValue = date;
        this.daysTag = daysTag;
        this.daysValue = daysValue;
        this.soundValue = sound;
        this.snoozeValue = snooze;
        this.disableValue = disable;
        this.disableDifficulty = disableDifficulty;
        this.active = active;
    }

        /**
         * Overwrites slot countNo with the given values without touching the count, the slot's
         * stored number or this object's fields. daysTag must be at least as long as daysValue.
         */
        public void editPreferenceAndSave(long time, long date, String[] daysTag, boolean[] daysValue, String sound, int snooze, String disable, int disableDifficulty,
                                          boolean active, int countNo, Context context) {

            preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
            editor = preferences.edit();

            editor.putLong(TIME + String.valueOf(countNo), time);
            editor.putLong(DATE + String.valueOf(countNo), date);
            for (int a = 0; daysValue.length > a; a++) {
                editor.putBoolean(daysTag[a] + String.valueOf(countNo), daysValue[a]);
            }
            editor.putString(SOUND + String.valueOf(countNo), sound);
            editor.putInt(SNOOZE + String.valueOf(countNo), snooze);
            editor.putString(DISABLE + String.valueOf(countNo), disable);
            editor.putInt(DIFFICULTY + String.valueOf(countNo), disableDifficulty);
            editor.putBoolean(ACTIVE + String.valueOf(countNo), active);
            editor.apply();
        }


    /**
     * Removes every key of the given slot but leaves PREFERENCE_COUNT unchanged. daysTag and
     * daysValue must already be set, for example by loadPreferences, since they decide which day
     * keys are removed. commit writes synchronously, unlike apply.
     */
    public void deleteSave(Context context, int number) {
        preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.remove(TIME + String.valueOf(number));
        editor.remove(DATE + String.valueOf(number));
        for (int a = 0; daysValue.length > a; a++) {
            editor.remove(daysTag[a] + String.valueOf(number));
        }
        editor.remove(SOUND + String.valueOf(number));
        editor.remove(SNOOZE + String.valueOf(number));
        editor.remove(DISABLE + String.valueOf(number));
        editor.remove(DIFFICULTY + String.valueOf(number));
        editor.remove(ACTIVE + String.valueOf(number));
        editor.remove(PREFERENCE_NUMBER + String.valueOf(number));
        editor.commit();
    }

    /**
     * Reads the stored count fresh, decrements it by one and commits it synchronously.
     */
    public void reducePreferenceCount(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        editor = preferences.edit();
        preferenceCount = preferences.getInt(PREFERENCE_COUNT, 0);
        preferenceCount--;
        editor.putInt(PREFERENCE_COUNT, preferenceCount);
        editor.commit();
    }

    /**
     * Decrements preferenceNumber and writes this save, slot-number key included, into the slot
     * one lower; the old slot's keys stay in place. Together with deleteSave and
     * reducePreferenceCount, this can close a gap so slots stay numbered 1 to the count.
     */
    public void fixPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        editor = preferences.edit();
        preferenceNumber--;
        editor.putInt(PREFERENCE_NUMBER + String.valueOf(preferenceNumber), preferenceNumber);
        editor.putLong(TIME + String.valueOf(preferenceNumber), timeValue);
        editor.putLong(DATE + String.valueOf(preferenceNumber), dateValue);
        for (int a = 0; daysValue.length > a; a++) {
            editor.putBoolean(daysTag[a] + String.valueOf(preferenceNumber), daysValue[a]);
        }
        editor.putString(SOUND + String.valueOf(preferenceNumber), soundValue);
        editor.putInt(SNOOZE + String.valueOf(preferenceNumber), snoozeValue);
        editor.putString(DISABLE + String.valueOf(preferenceNumber), disableValue);
        editor.putInt(DIFFICULTY + String.valueOf(preferenceNumber), disableDifficulty);
        editor.putBoolean(ACTIVE + String.valueOf(preferenceNumber), active);
        editor.apply();
    }

    /**
     * Appends a slot: increments the stored count and writes every field under the new number.
     * This object's preferenceNumber is not changed; loadPreferences reads the stored number back.
     */
    public void savePreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        editor = preferences.edit();
        preferenceCount = preferences.getInt(PREFERENCE_COUNT, 0);
        preferenceCount++;
        editor.putInt(PREFERENCE_COUNT, preferenceCount);
        editor.putInt(PREFERENCE_NUMBER + String.valueOf(preferenceCount), preferenceCount);
        editor.putLong(TIME + String.valueOf(preferenceCount), timeValue);
        editor.putLong(DATE + String.valueOf(preferenceCount), dateValue);
        for (int a = 0; daysValue.length > a; a++) {
            editor.putBoolean(daysTag[a] + String.valueOf(preferenceCount), daysValue[a]);
        }
        editor.putString(SOUND + String.valueOf(preferenceCount), soundValue);
        editor.putInt(SNOOZE + String.valueOf(preferenceCount), snoozeValue);
        editor.putString(DISABLE + String.valueOf(preferenceCount), disableValue);
        editor.putInt(DIFFICULTY + String.valueOf(preferenceCount), disableDifficulty);
        editor.putBoolean(ACTIVE + String.valueOf(preferenceCount), active);
        editor.apply();
    }

    public AlertSave loadPreferences(Context context, int number) {

        preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        // A slot without a stored number reads as 1; the other missing keys read as 0, empty or
        // false.
        preferenceNumber = preferences.getInt(PREFERENCE_NUMBER + String.valueOf(number), 1);
        timeValue = preferences.getLong(TIME + String.valueOf(number), 0);
        dateValue = preferences.getLong(DATE + String.valueOf(number), 0);
        soundValue = preferences.getString(SOUND + String.valueOf(number), "");
        // Day keys come from the resource array, so its labels must match the ones used when the
        // slot was written.
        daysTag = context.getResources().getStringArray(R.array.daysListViewItems);
        daysValue = new boolean[daysTag.length];
        for (int a = 0; daysTag.length > a; a++) {
            daysValue[a] = preferences.getBoolean(daysTag[a] + String.valueOf(number), false);
        }
        snoozeValue = preferences.getInt(SNOOZE + String.valueOf(number), 0);
        disableValue = preferences.getString(DISABLE + String.valueOf(number), "");
        disableDifficulty = preferences.getInt(DIFFICULTY + String.valueOf(number), 0);
        active = preferences.getBoolean(ACTIVE + String.valueOf(number), false);

        // Returns this, so a fresh instance can be loaded in one expression.
        return this;
    }
    /**
     * Negates this object's active flag, not the stored one, and commits the result to the given
     * slot, so the object should hold that slot's current state first.
     */
    public void activeStateChange(Context context,int number) {
        preferences = context.getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(ACTIVE + String.valueOf(number), (active = !active));
        editor.commit();
    }

    /**
     * 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean goes out as a byte, 1 or 0; preferences and editor are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeValue);
        dest.writeLong(dateValue);
        dest.writeStringArray(daysTag);
        dest.writeBooleanArray(daysValue);
        dest.writeString(soundValue);
        dest.writeInt(snoozeValue);
        dest.writeString(disableValue);
        dest.writeInt(disableDifficulty);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(preferenceNumber);
    }
}
