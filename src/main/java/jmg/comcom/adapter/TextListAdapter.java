/*
 * Base for the text list adapters. A subclass passes a list, a context and a row layout and
 * supplies text(item); getView inflates a row only when none is recycled and then sets that item's
 * text.
 */
package jmg.comcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 文字列表适配器：直接显示调用方的列表，每行一个TextView
 */
abstract class TextListAdapter<T> extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so edits to it appear after notifyDataSetChanged.
     */
    private List<T> list;
    private Context context;
    private int layout;

    TextListAdapter(List<T> list, Context context, int layout) {
        this.list = list;
        this.context = context;
        this.layout = layout;
    }

    abstract String text(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The row layout's root must be a TextView because the row is cast directly; a recycled row
     * skips inflation and only gets new text.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
        }
        ((TextView) view).setText(text(list.get(i)));
        return view;
    }
}
