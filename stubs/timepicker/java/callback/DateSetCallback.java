// Part of the stand-in for the wheel date-time picker widget the app used (see picker.DateTimePickerDialog).
package callback;

import picker.DateTimePickerDialog;

/** The picked time in epoch milliseconds, or 0 when the user chose "All dates". */
public interface DateSetCallback {
    void onDateSet(DateTimePickerDialog dialog, long millis);
}
