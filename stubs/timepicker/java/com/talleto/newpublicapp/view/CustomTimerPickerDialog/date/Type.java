// Part of the stand-in for the wheel date-time picker widget the app used (see picker.DateTimePickerDialog).
package com.talleto.newpublicapp.view.CustomTimerPickerDialog.date;

/** Which wheels the picker shows: date and time, or the date alone. */
public enum Type {
    ALL, YEAR_MONTH_DAY
}
