/*
 * Holds a window, a context and a JSON array of share records. setWindowLayout sizes the window.
 * The inner MyAdapter turns each array element into one list row showing the converted
 * authorization time and the sharing user's name. The fields must be assigned before either is
 * used, since both read them directly.
 */
package jmg.comcom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jmg.comcom.utils.Utils;
import jmg.comcom.yuanda.yuanda.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//分享消息dialog
public class SharedDeviecMsgDialog {
    ListView listView;
    Window window;
    Context context;
    JSONArray jsonArray;
    /**
     * Copies the given width and height into the window's layout params and applies them through
     * setAttributes, so window must already be set.
     */
    protected void setWindowLayout(int width, int height) {
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = width;
        param.height = height;
        window.setAttributes(param);
    }
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One row per array element, so an empty array gives an empty list.
            return jsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view==null){
                // A recycled row view is reused as is, and only a missing one is inflated from
                // item_share_msg.
                view=LayoutInflater.from(context).inflate(R.layout.item_share_msg,null);
            }
            TextView tvTime= (TextView) view.findViewById(R.id.tv_share_serial);
            TextView tvShareUser=  (TextView) view.findViewById(R.id.tv_share_count);
            TextView tvDeviceType=  (TextView) view.findViewById(R.id.tv_device_type);
            try {
                JSONObject obj=jsonArray.getJSONObject(i);
                String date=obj.getString("authTime");
                date= Utils.utc2Local(date);
                // Drops the last three characters of the converted time string, so the result of
                // utc2Local must be at least three characters long.
                date=date.substring(0,date.length()-3);
                tvTime.setText("时间 : "+date);
                tvShareUser.setText("分享用户 :"+obj.getString("userName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
