/*
 * Pairs a category string with a value string in public fields.
 */
package pl.weldevo.alarmclock;

public class AlarmItem {

    public String category;
    public String value;



    public AlarmItem(String category, String value) {
        this.category = category;
        this.value = value;

    }
}
