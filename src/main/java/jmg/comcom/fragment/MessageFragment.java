/*
 * Message screen inside AccountMainActivity that switches between a list panel and a detail panel
 * in the same layout. MyAdapter draws each JSON entry with its title, a local time trimmed of its
 * last eight characters and a new/read label. The label comes from SPUtils, keyed by messageId.
 * Tapping an entry's arrow records that id, hides the list and fills the detail panel through
 * setContent. The back icon first closes the detail panel, and it leaves for the MINE page only
 * when the list is already showing.
 */
package jmg.comcom.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jmg.comcom.utils.SPUtils;
import jmg.comcom.utils.Utils;
import jmg.comcom.yuanda.AccountMainActivity;
import jmg.comcom.yuanda.yuanda.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseMineFragment implements View.OnClickListener {
    private View view;
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout ll_list, ll_des;
    private TextView tvDesContent, tvDesTime, tvDesTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, null);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending MESSAGE; otherwise the handler would keep reposting itself after the
        // view is gone.
        handler.removeMessages(MESSAGE);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("信息");

        // Starts a self-repeating message: each MESSAGE schedules the next one 1000 ms later until
        // the view is destroyed.
        handler.sendEmptyMessage(MESSAGE);

        // The message field is declared further down, but field initializers run before
        // onCreateView, so the adapter gets a non-null, initially empty array.
        adapter = new MyAdapter(message);
        listView = (ListView) view.findViewById(R.id.listview_message);
        listView.setAdapter(adapter);

        ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        ll_des = (LinearLayout) view.findViewById(R.id.ll_desc);

        // The list is shown first; the detail panel appears only after an arrow is tapped.
        ll_list.setVisibility(View.VISIBLE);
        ll_des.setVisibility(View.GONE);

        tvDesContent = (TextView) view.findViewById(R.id.tv_des_content);
        tvDesTime = (TextView) view.findViewById(R.id.tv_des_time);
        tvDesTitle = (TextView) view.findViewById(R.id.tv_des_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back works in two steps: from the detail panel it returns to the list; from the
                // list it leaves the page.
                if (ll_des.getVisibility() == View.VISIBLE) {
                    ll_des.setVisibility(View.GONE);
                    ll_list.setVisibility(View.VISIBLE);
                } else {
                    activity.setFragment(AccountMainActivity.FragmentMenu.MINE);
                }
                break;
        }
    }

    //显示详情
    public void setContent(String time, String title, String content) {
        tvDesTime.setText(time);
        tvDesContent.setText(content);
        tvDesTitle.setText(title);
    }

    private class MyAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public MyAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // Row count follows the array length; an empty array shows no rows.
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
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_message_info, null);
            }
            TextView tvNew = (TextView) view.findViewById(R.id.tv_msg_new);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_msg_time);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_msg_title);
            ImageView ivRight = (ImageView) view.findViewById(R.id.iv_msg_right);
            // Texts and the click listener are reset first. A recycled row whose entry fails to
            // parse is then left blank, not showing the previous entry's data.
            tvNew.setText("");
            tvTitle.setText("");
            tvTime.setText("");
            ivRight.setOnClickListener(null);
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                String title = obj.getString("title");
                String time = obj.getString("createTimeString");
                time = Utils.utc2Local(time);
                // Drops the last eight characters of the converted time; e.g. a 19-character
                // result keeps its first 11 characters.
                time = time.substring(0, time.length() - 8);
                final String msgId = obj.getString("messageId");
                // The default "null" means the id was never opened. The arrow click stores the id
                // as its own value, so later lookups return something else and the row reads as
                // read.
                Object read = SPUtils.get(activity, msgId, "null");
                if (read.equals("null")) {
                    //没有读取过
                    tvNew.setText("新信息");
                } else {
                    //已读取
                    tvNew.setText("已读");
                }
                // Final copies so the click listener below can capture them.
                final String finalTime = time;
                final String finalTitle = title;
                final String finalContent = obj.getString("description");
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the message read at once, but the row label changes only the next
                        // time getView draws it.
                        SPUtils.put(activity, msgId, msgId);
                        ll_list.setVisibility(View.GONE);
                        ll_des.setVisibility(View.VISIBLE);
                        setContent(finalTime, finalTitle, finalContent);
                    }
                });

                tvTitle.setText(title);
                tvTime.setText(time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Swaps in a new array and redraws the list from it.
         */
        public void setArray(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }
    }

    private MyAdapter adapter;
    private ListView listView;

    //获取消息
    private JSONArray message = new JSONArray();
    private final int MESSAGE = 0x12;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE:
                    // Each tick only schedules the next one, 1000 ms later, until onDestroyView
                    // removes it.
                    handler.sendEmptyMessageDelayed(MESSAGE, 1000);
                    break;
            }
        }
    };
}
