/*
 * Holds one day label and its checked flag in public fields.
 */
package pl.weldevo.alarmclock;

public class CheckBoxItem {

    public String day;
    public boolean value;



    public CheckBoxItem(String day, boolean value) {
        this.day = day;
        this.value = value;
    }
}
