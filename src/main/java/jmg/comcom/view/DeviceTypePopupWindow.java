/*
 * A dialog listing device type names. setTypeData() swaps in the list and refreshes the adapter.
 * Tapping a row passes that string to addDeviceTypeListener. The dialog does not close itself on a
 * pick, so the caller dismisses it when done.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.utils.PxUtils;
import jmg.comcom.yuanda.yuanda.R;

public class DeviceTypePopupWindow extends Dialog {
    private addDeviceTypeListener listener;
    private List<String> typeList = new ArrayList<>();
    private ListView lvAddDeviceType;
    private AddDeviceTypeAdapter addDeviceTypeAdapter;
    View view;
    Context context;
    Window window;

    /**
     * Captures the window before init() so setWindowLayout can adjust it at any time after
     * construction.
     */
    public DeviceTypePopupWindow(Context context,  addDeviceTypeListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        window = getWindow();
        this.listener = listener;
        init();
        setPopWindow();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.pop_device_type, null);
        lvAddDeviceType = (ListView) view.findViewById(R.id.lv_add_device_type);
        addDeviceTypeAdapter = new AddDeviceTypeAdapter();
        lvAddDeviceType.setAdapter(addDeviceTypeAdapter);
        lvAddDeviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener makes taps do nothing rather than fail.
                if (listener != null) {
                    listener.addDeviceType(typeList.get(position));
                }
            }
        });
    }

    private void setPopWindow() {
        setContentView(view);
        setCancelable(true);
    }

    /**
     * Sets only the width, converting the argument with PxUtils.dpToPx; height keeps the style's
     * value.
     */
    protected void setWindowLayout(int width){
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = PxUtils.dpToPx(width, context);
        window.setAttributes(param);
    }

    public interface addDeviceTypeListener {
        void addDeviceType(String deviceType);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear on the next
     * refresh.
     */
    public void setTypeData(List<String> data) {
        typeList = data;
        addDeviceTypeAdapter.notifyDataSetChanged();

    }
    @Override
    public void dismiss() {
        // Makes dismiss() a no-op while the dialog is hidden.
        if(isShowing()){
            super.dismiss();
        }
    }

    /**
     * Renders typeList in order; getItem and getItemId are placeholders, since the click handler
     * indexes typeList directly.
     */
    class AddDeviceTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_add_device_type, null);
            }
            TextView tvType = (TextView) convertView.findViewById(R.id.tv_item_add_device_type);
            String type = typeList.get(position);
            tvType.setText(type);
            return convertView;
        }
    }
}
