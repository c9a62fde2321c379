package jmg.comcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jmg.comcom.yuanda.yuanda.R;

/**
 * 文字列表适配器，直接显示调用方的列表（调用方修改列表后调用notifyDataSetChanged）
 */
public class simpleAdater extends BaseAdapter {

    private List<String> list;
    private Context context;

    public simpleAdater(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_simple, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tv_simple_text)).setText(list.get(i));
        return view;
    }
}
