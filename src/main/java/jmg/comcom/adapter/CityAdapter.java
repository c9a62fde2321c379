/*
 * Shows each city's NAME as one row of item_city_name, through TextListAdapter, using the caller's
 * list directly.
 */
package jmg.comcom.adapter;

import android.content.Context;

import java.util.List;

import jmg.comcom.bean.CityModel;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 城市列表适配器
 */
public class CityAdapter extends TextListAdapter<CityModel> {

    public CityAdapter(List<CityModel> list, Context context) {
        super(list, context, R.layout.item_city_name);
    }

    @Override
    String text(CityModel item) {
        return item.NAME;
    }
}
