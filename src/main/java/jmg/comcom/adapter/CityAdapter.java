package jmg.comcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jmg.comcom.bean.CityModel;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 城市列表适配器
 */
public class CityAdapter extends BaseAdapter {

    private List<CityModel> list;
    private Context context;

    public CityAdapter(List<CityModel> list, Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_city_name, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tv_city_name)).setText(list.get(i).NAME);
        return view;
    }
}
