/*
 * Makes a wheel row for each array element, showing its toString() text, or an empty text for a
 * null element. Rows are TextViews: a view handed back for reuse is kept when it is a TextView,
 * otherwise a new one is styled, and each row gets the current text size. Observers are stored in
 * a DataSetObservable.
 */
package jmg.comcom.view.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jmg.comcom.yuanda.yuanda.R;

/**
 * Shows each element of an array, as its toString() text, in a centred TextView row.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private static final int DEF_TEXT_SIZE = 18;
    private static final int ROW_PADDING_DP = 8;

    private final Context context;
    private final T[] items;
    // In sp.
    private int textSize = DEF_TEXT_SIZE;
    private final DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Text size in sp, used by every row built after this call.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= items.length) {
            // Out of range gives null. WheelView asks for getEmptyItem for such rows itself, and
            // turns a null row into a blank view.
            return null;
        }
        TextView textView = getTextView(convertView);
        T item = items[index];
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        // Reuses a row's styling with no text, so blank rows keep the same height as filled ones.
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        TextView textView;
        // Only a TextView is reused. Any other view, or null, gets a new view with 8 dp padding
        // above and below, centred single-line text and the text_dark colour.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            int padding = (int) (ROW_PADDING_DP * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextColor(context.getResources().getColor(R.color.text_dark));
        }
        // Applied to reused rows too, so a new size reaches every row built after setTextSize.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
