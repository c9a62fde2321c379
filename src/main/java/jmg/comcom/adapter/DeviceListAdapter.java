/*
 * Backs a device-selection list where each row shows one DeviceListModel's MAC, a normalized
 * display name, an online/offline label and its type, plus a selection mark. getView inflates
 * item_device only when no recycled row is given, and caches that row's views in a ViewHolder
 * stored as the view tag. setSelect records the chosen index and redraws the list, so the row at
 * that index shows the pressed image and the others show the normal one.
 */
package jmg.comcom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jmg.comcom.bean.DeviceListModel;
import jmg.comcom.yuanda.yuanda.R;

/**
 * 选择设备适配器
 */
public class DeviceListAdapter extends BaseAdapter {

    private List<DeviceListModel> list;
    private Context context;
    /**
     * Selected row index; -1 matches no row, so nothing is marked until setSelect is called.
     */
    private int position = -1;

    public DeviceListAdapter(List<DeviceListModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId always returns 0, so row data must be read from the
        // list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {

            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_device, null);
            vh.name = (TextView) view.findViewById(R.id.tv_name);
            vh.mac = (TextView) view.findViewById(R.id.tv_mac);
            vh.state = (TextView) view.findViewById(R.id.tv_state);
            vh.type = (TextView) view.findViewById(R.id.tv_item_add_device_type);
            vh.ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        DeviceListModel model = list.get(i);

        vh.mac.setText(model.getDeviceMac());
        //统一新风肺保和新风机的显示名称
        String name = (model.getDeviceName().equals("单新风肺保") || model.getDeviceName().equals("新风肺保")) ? "新风肺保" : model.getDeviceName();
        vh.name.setText(model.getDeviceName().equals("新风机") ? "洁净新风机" : name);
        // "0" after trimming means online; any other value, including empty, shows offline.
        vh.state.setText(model.getOnLine().trim().equals("0") ? "在线" : "离线");
        vh.type.setText(model.getDeviceType());

        if (position == i) {
            vh.ivSelect.setBackgroundResource(R.mipmap.item_press);
        } else {
            vh.ivSelect.setBackgroundResource(R.mipmap.item_normal);
        }
        return view;
    }

    class ViewHolder {
        TextView name;
        TextView mac;
        TextView state;
        TextView type;
        ImageView ivSelect;
    }

    public void setSelect(int pos) {
        this.position = pos;
        notifyDataSetChanged();
    }

}
