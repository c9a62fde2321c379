/*
 * Lists district NAME values, one per item_city_name row, and leaves row creation and reuse to
 * TextListAdapter.
 */
package jmg.comcom.adapter;

import android.content.Context;

import java.util.List;

import jmg.comcom.bean.DistrictModel;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 区县列表适配器
 */
public class DistrictAdapter extends TextListAdapter<DistrictModel> {

    public DistrictAdapter(List<DistrictModel> list, Context context) {
        super(list, context, R.layout.item_city_name);
    }

    @Override
    String text(DistrictModel item) {
        return item.NAME;
    }
}
