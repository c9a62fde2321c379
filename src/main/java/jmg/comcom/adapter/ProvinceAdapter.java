/*
 * Lists province NAME values in item_city_name rows, the same row layout that the city and
 * district lists use.
 */
package jmg.comcom.adapter;

import android.content.Context;

import java.util.List;

import jmg.comcom.bean.ProvinceModel;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 省份列表适配器
 */
public class ProvinceAdapter extends TextListAdapter<ProvinceModel> {

    public ProvinceAdapter(List<ProvinceModel> list, Context context) {
        super(list, context, R.layout.item_city_name);
    }

    @Override
    String text(ProvinceModel item) {
        return item.NAME;
    }
}
