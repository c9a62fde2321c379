/*
 * A full-width popup of device actions whose rows forward clicks to an OnPopClickListener. A type
 * row toggles an inline ListView filled from setTypes(). Picking an entry stores and displays it,
 * reports it through selectedType and collapses the list. Collapsing, whether from a pick, the
 * type row or dismiss(), also calls setPopType(VISIBLE), so rows hidden with setPopType(View.GONE)
 * reappear. A caller that wants them hidden must call setPopType again afterwards.
 */
package jmg.comcom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jmg.comcom.yuanda.yuanda.R;

public class DeviceSettingPopupwindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private OnPopClickListener listener;
    public RelativeLayout rlType;
    private TextView tvSelectType;
    private TextView tvType;
    private TextView tvRename;
    private TextView tvCancle;
    private TextView tvShare;
    private TextView tvRemove;
    View view;
    private ListView listview;
    /**
     * Last picked type; it starts empty, so the type label is blank until a pick or
     * setCurPositionType().
     */
    private String curType = "";
    private ImageView ivArrow;
    private View bottonView;
    private MyAdapter adapter;
    public TextView tvUnbind;
    /**
     * Starts as an empty array, so the list has no rows until setTypes() is called.
     */
    private String types[] = {};

    public DeviceSettingPopupwindow(Context context, OnPopClickListener listener) {
        this.context = context;
        this.listener = listener;
        init();
        setPopWindow();
    }


    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.pop_device_setting, null);
        listview = (ListView) view.findViewById(R.id.listview_type);
        rlType = (RelativeLayout) view.findViewById(R.id.rl_type);
        tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        bottonView = view.findViewById(R.id.view);
        tvSelectType = (TextView) view.findViewById(R.id.tv_select_tyep);
        tvRename = (TextView) view.findViewById(R.id.tv_rename);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvRemove = (TextView) view.findViewById(R.id.tv_remove);
        tvUnbind = (TextView) view.findViewById(R.id.tv_unbind);
        ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        tvType = (TextView) view.findViewById(R.id.tv_item_add_device_type);
        // The view with id view acts as a tap area that closes the popup, as the cancel button
        // does.
        bottonView.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        rlType.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvUnbind.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvRemove.setOnClickListener(this);
        tvType.setText(curType);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the row position straight into types, because the adapter's getItem returns
                // null.
                curType = types[position];
                tvType.setText(curType);
                listener.selectedType(curType);
                hideList();
            }
        });
    }

    /**
     * Full width and content height, with a ColorDrawable of color 0, which is fully transparent.
     * Focusable lets the popup take key input such as back.
     */
    private void setPopWindow() {
        this.setContentView(view);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(0000000000));
    }

    @Override
    public void onClick(View view) {
        if (view == tvCancle || view == bottonView) {
            dismiss();
        } else if (rlType == view) {
            // The row toggles between VISIBLE and GONE. If the list were INVISIBLE, neither branch
            // runs and the click does nothing.
            if (listview.getVisibility() == View.VISIBLE) {
                hideList();
            } else if (listview.getVisibility() == View.GONE) {
                listview.setVisibility(View.VISIBLE);
                ivArrow.setBackgroundResource(R.mipmap.uparrow);
            }
        } else if (tvRemove == view) {
            if (listener != null) {
                listener.shareUnbind();
            }
        } else if (tvRename == view) {
            if (listener != null) {
                listener.deviceRename();
            }
        } else if (tvUnbind == view) {
            if (listener != null) {
                listener.deviceUnbind();
            }
        } else if (tvShare == view) {
            if (listener != null) {
                listener.deviceShare();
            }
        }
    }

    public interface OnPopClickListener {
        void deviceRename();

        void deviceUnbind();

        void shareUnbind();

        void selectedType(String type);

        void deviceShare();
    }


    @Override
    public void dismiss() {
        // Collapses the type list on every dismissal, so the popup reopens with the list hidden
        // and the arrow pointing down.
        super.dismiss();
        hideList();
    }

    /**
     * visibility is a View visibility constant. It is applied to every action row except tvUnbind and
     * the cancel button.
     */
    public void setPopType(int visibility) {
        tvSelectType.setVisibility(visibility);
        rlType.setVisibility(visibility);
        tvRename.setVisibility(visibility);
        tvShare.setVisibility(visibility);
        tvRemove.setVisibility(visibility);
    }

    /**
     * Besides hiding the list and resetting the arrow, it re-shows every row that setPopType
     * controls.
     */
    private void hideList() {
        listview.setVisibility(View.GONE);
        ivArrow.setBackgroundResource(R.mipmap.downarrow);
        setPopType(View.VISIBLE);
    }

    /**
     * Stores the caller's array without copying it and refreshes the list.
     */
    public void setTypes(String[] types) {
        this.types = types;
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes only the label; curType keeps its last picked value.
     */
    public void setCurPositionType(String type) {
        tvType.setText(type);
    }

    /**
     * One row per entry of types, each rendered with the item_type layout. Recycled rows are
     * reused and only their text is reset.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.length;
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_type, null);
            }
            TextView tvType = (TextView) convertView.findViewById(R.id.tv_item_add_device_type);
            tvType.setText(types[position]);
            return convertView;
        }
    }
}
