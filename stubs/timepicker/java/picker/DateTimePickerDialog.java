// Stand-in for the third-party wheel date-time picker dialog the app used (no registry serves it): a
// DialogFragment with the builder calls the app makes, built on android.widget.NumberPicker wheels.
package picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talleto.newpublicapp.view.CustomTimerPickerDialog.date.Type;

import java.util.Calendar;

import callback.DateSetCallback;

public class DateTimePickerDialog extends DialogFragment {
    private TimePickerBuilder b = new TimePickerBuilder();
    private DialogInterface.OnDismissListener dismissListener;
    private NumberPicker year, month, day, hour, minute;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        if (b.millis != 0) {
            c.setTimeInMillis(b.millis);
        }
        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.setGravity(Gravity.CENTER);
        year = wheel(wheels, 1970, 2100, c.get(Calendar.YEAR), b.yearText);
        month = wheel(wheels, 1, 12, c.get(Calendar.MONTH) + 1, b.monthText);
        day = wheel(wheels, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH), b.dayText);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                m.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
        if (b.type == Type.ALL) {
            hour = wheel(wheels, 0, 23, c.get(Calendar.HOUR_OF_DAY), b.hourText);
            minute = wheel(wheels, 0, 59, c.get(Calendar.MINUTE), b.minuteText);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext()).setView(wheels)
                .setPositiveButton(b.confirmText != null ? b.confirmText : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year.getValue(), month.getValue() - 1, day.getValue(),
                                hour != null ? hour.getValue() : 0, minute != null ? minute.getValue() : 0);
                        report(picked.getTimeInMillis());
                    }
                })
                .setNegativeButton(b.cancelText != null ? b.cancelText : getString(android.R.string.cancel), null);
        if (b.title != null) {
            dialog.setTitle(b.title);
        }
        if (b.type == Type.YEAR_MONTH_DAY) {
            dialog.setNeutralButton("All dates", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    report(0);
                }
            });
        }
        final AlertDialog shown = dialog.create();
        if (b.themeColor != 0) {
            shown.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                        if (shown.getButton(which) != null) {
                            shown.getButton(which).setTextColor(b.themeColor);
                        }
                    }
                }
            });
        }
        return shown;
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value, String label) {
        NumberPicker wheel = new NumberPicker(parent.getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(b.loop);
        if (b.textSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize, getResources().getDisplayMetrics()));
        }
        parent.addView(wheel);
        if (label != null) {
            TextView text = new TextView(parent.getContext());
            text.setText(label);
            if (b.textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.textSize);
            }
            parent.addView(text);
        }
        return wheel;
    }

    private void report(long millis) {
        if (b.callback != null) {
            b.callback.onDateSet(this, millis);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public static class TimePickerBuilder {
        Type type = Type.ALL;
        boolean loop = true, cancelable = true;
        long millis;
        int textSize, themeColor;
        String yearText, monthText, dayText, hourText, minuteText, title, cancelText, confirmText;
        DateSetCallback callback;

        public TimePickerBuilder setType(Type type) {
            this.type = type;
            return this;
        }

        /** Whether the wheels wrap round from the last value to the first. */
        public TimePickerBuilder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public TimePickerBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The time the wheels start at; 0 means now. */
        public TimePickerBuilder setCurrentMillis(long millis) {
            this.millis = millis;
            return this;
        }

        /** Text size of the wheels and their labels, in sp. */
        public TimePickerBuilder setTextSize(int sp) {
            this.textSize = sp;
            return this;
        }

        public TimePickerBuilder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public TimePickerBuilder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public TimePickerBuilder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public TimePickerBuilder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public TimePickerBuilder setYearText(String text) {
            this.yearText = text;
            return this;
        }

        public TimePickerBuilder setMonthText(String text) {
            this.monthText = text;
            return this;
        }

        public TimePickerBuilder setDayText(String text) {
            this.dayText = text;
            return this;
        }

        public TimePickerBuilder setHourText(String text) {
            this.hourText = text;
            return this;
        }

        public TimePickerBuilder setMinuteText(String text) {
            this.minuteText = text;
            return this;
        }

        public TimePickerBuilder setCallback(DateSetCallback callback) {
            this.callback = callback;
            return this;
        }

        public DateTimePickerDialog build() {
            DateTimePickerDialog dialog = new DateTimePickerDialog();
            dialog.b = this;
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
