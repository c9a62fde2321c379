/*
 * A dialog listing share-invitation messages from a JSONArray, one row per element. It shows each
 * element's converted creation time and inviter title. The window size comes from measuring the
 * inflated layout once at construction. Row taps go straight to the caller's OnItemClickListener.
 */
package jmg.comcom.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jmg.comcom.utils.Utils;
import jmg.comcom.yuanda.yuanda.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesDialog extends Dialog{
    Context context;
    Window window;
    JSONArray jsonArray;
    ListView listView;
    public MessagesDialog(@NonNull Context context,JSONArray jsonArray,AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.dialog);
        this.context = context;
        window = getWindow();
        this.jsonArray = jsonArray;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_messages, null);
        setContentView(v);
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setAdapter(new MyAdapter());
        // Measures the content at its natural size with no limits, so getMeasuredWidth() is valid
        // before the dialog is ever shown.
        v.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

        // Both dimensions come from the measured width, so the window is square. For example, a
        // 400px measured width gives a 600px by 600px window.
        setWindowLayout((int)(v.getMeasuredWidth()*1.5), (int)(v.getMeasuredWidth()*1.5));
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Takes raw pixel values, unlike the dp-based helpers in the other dialogs.
     */
    protected void setWindowLayout(int width,int height){
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = width;
        param.height = height;
        window.setAttributes(param);
    }



    /**
     * The row count follows jsonArray.length(), and the adapter reads the same array the
     * constructor received.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return jsonArray.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message,null);
            }
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_serial);
            TextView tvInviter = (TextView) convertView.findViewById(R.id.tv_invert);
            TextView tvShareDevice = (TextView) convertView.findViewById(R.id.tv_sharedevice);
            // Clears the texts first, so a recycled row whose JSON read fails does not show the
            // previous message's values.
            tvTime.setText("");
            tvInviter.setText("");
            try {
                JSONObject obj = jsonArray.getJSONObject(position);
                String time = obj.getString("createTimeString");
                // Converts the UTC string with Utils.utc2Local, then drops its last three
                // characters. Only JSONException is caught, so a converted string shorter than
                // three characters would throw from substring.
                time = Utils.utc2Local(time);
                time = time.substring(0,time.length()-3);
                tvTime.setText("时间 : "+time);
                tvInviter.setText("邀请人 :"+obj.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
