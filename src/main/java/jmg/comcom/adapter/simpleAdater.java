/*
 * Shows each string unchanged, one per item_simple row, with row reuse handled by TextListAdapter.
 */
package jmg.comcom.adapter;

import android.content.Context;

import java.util.List;

import jmg.comcom.yuanda.yuanda.R;

/**
 * 文字列表适配器，直接显示调用方的列表（调用方修改列表后调用notifyDataSetChanged）
 */
public class simpleAdater extends TextListAdapter<String> {

    public simpleAdater(List<String> list, Context context) {
        super(list, context, R.layout.item_simple);
    }

    @Override
    String text(String item) {
        return item;
    }
}
