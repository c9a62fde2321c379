package jmg.comcom.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import jmg.comcom.yuanda.yuanda.R;

/**
 * A bottom dialog with year, month and day pickers, and hour and minute pickers while precise
 * time is shown. Only times from beginTimestamp to endTimestamp can be picked. The confirm button
 * hands the picked time to the callback and closes the dialog; cancel just closes it.
 */
public class CustomDatePicker implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Callback callback;
    private final Calendar begin = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker npYear, npMonth, npDay, npHour, npMinute;
    private final TextView tvCancel, tvConfirm;
    private boolean canShowPreciseTime = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        this.callback = callback;
        begin.setTimeInMillis(beginTimestamp);
        end.setTimeInMillis(endTimestamp);
        selected.setTimeInMillis(endTimestamp);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        npYear = (NumberPicker) view.findViewById(R.id.np_date_picker_year);
        npMonth = (NumberPicker) view.findViewById(R.id.np_date_picker_month);
        npDay = (NumberPicker) view.findViewById(R.id.np_date_picker_day);
        npHour = (NumberPicker) view.findViewById(R.id.np_date_picker_hour);
        npMinute = (NumberPicker) view.findViewById(R.id.np_date_picker_minute);
        tvCancel = (TextView) view.findViewById(R.id.tv_date_picker_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tv_date_picker_confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        npYear.setOnValueChangedListener(this);
        npMonth.setOnValueChangedListener(this);
        npDay.setOnValueChangedListener(this);
        npHour.setOnValueChangedListener(this);
        npMinute.setOnValueChangedListener(this);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Shows or hides the hour and minute pickers. Without them the picked time is the start of the
     * day.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        npHour.setVisibility(visibility);
        npMinute.setVisibility(visibility);
    }

    /**
     * Whether each picker wraps round from its last value to its first.
     */
    public void setScrollLoop(boolean canLoop) {
        npYear.setWrapSelectorWheel(canLoop);
        npMonth.setWrapSelectorWheel(canLoop);
        npDay.setWrapSelectorWheel(canLoop);
        npHour.setWrapSelectorWheel(canLoop);
        npMinute.setWrapSelectorWheel(canLoop);
    }

    /**
     * Whether the dialog slides in and out.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        dialog.getWindow().setWindowAnimations(canShowAnim ? R.style.mypopwindow_anim_style : 0);
    }

    /**
     * Opens the dialog on the date in dateStr, read as DateFormatUtils does. Text that cannot be
     * read, or a date outside the range, opens it on the end of the range.
     */
    public void show(String dateStr) {
        long timestamp = DateFormatUtils.str2Long(dateStr, canShowPreciseTime);
        if (timestamp < begin.getTimeInMillis() || timestamp > end.getTimeInMillis()) {
            timestamp = end.getTimeInMillis();
        }
        selected.setTimeInMillis(timestamp);
        if (!canShowPreciseTime) {
            selected.set(Calendar.HOUR_OF_DAY, 0);
            selected.set(Calendar.MINUTE, 0);
        }
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        refresh();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == tvConfirm && callback != null) {
            callback.onTimeSelected(selected.getTimeInMillis());
        }
        dialog.dismiss();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day is kept within the new month, so 31 becomes 30 on moving to a shorter month.
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.YEAR, npYear.getValue());
        selected.set(Calendar.MONTH, npMonth.getValue() - 1);
        selected.set(Calendar.DAY_OF_MONTH, Math.min(npDay.getValue(), selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.set(Calendar.HOUR_OF_DAY, npHour.getValue());
        selected.set(Calendar.MINUTE, npMinute.getValue());
        refresh();
    }

    /**
     * Keeps the selected time within the range and sets each picker's bounds and value from it.
     */
    private void refresh() {
        if (selected.before(begin)) {
            selected.setTimeInMillis(begin.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);
        int hour = selected.get(Calendar.HOUR_OF_DAY);
        setRange(npYear, begin.get(Calendar.YEAR), end.get(Calendar.YEAR), year);

        boolean atBegin = year == begin.get(Calendar.YEAR);
        boolean atEnd = year == end.get(Calendar.YEAR);
        setRange(npMonth, atBegin ? begin.get(Calendar.MONTH) + 1 : 1, atEnd ? end.get(Calendar.MONTH) + 1 : 12, month);

        atBegin = atBegin && month == begin.get(Calendar.MONTH) + 1;
        atEnd = atEnd && month == end.get(Calendar.MONTH) + 1;
        setRange(npDay, atBegin ? begin.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), day);

        atBegin = atBegin && day == begin.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && day == end.get(Calendar.DAY_OF_MONTH);
        setRange(npHour, atBegin ? begin.get(Calendar.HOUR_OF_DAY) : 0, atEnd ? end.get(Calendar.HOUR_OF_DAY) : 23, hour);

        atBegin = atBegin && hour == begin.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && hour == end.get(Calendar.HOUR_OF_DAY);
        setRange(npMinute, atBegin ? begin.get(Calendar.MINUTE) : 0, atEnd ? end.get(Calendar.MINUTE) : 59,
                selected.get(Calendar.MINUTE));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // Widening first keeps min <= max between the two calls.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
    }
}
