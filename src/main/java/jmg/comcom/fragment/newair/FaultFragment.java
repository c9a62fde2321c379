/*
 * Lists the device's current faults, one row per fault. The model holds the faults as one
 * comma-separated string. initData splits that string into faultList and sets FaultAdapter on the
 * ListView, and the adapter renders each list entry into an item row. initView must bind the
 * ListView before initData sets the adapter.
 */
package jmg.comcom.fragment.newair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

public class FaultFragment extends BaseWindFragment {
	private View view;
	private ListView lvNewAirFault;
	private FaultAdapter faultAdapter;
	private List<String> faultList = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wind_fault, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		lvNewAirFault = (ListView) view.findViewById(R.id.lv_new_air_fault);
	}
	/**
	 * The adapter reads faultList directly, so entries added here before setAdapter are what the
	 * list shows.
	 */
	public void initData(){
		faultAdapter=new FaultAdapter();
		// A null or empty fault string adds nothing, so the list shows no rows.
		if (MainActivity.newAirDeviceModel.getNewAirFault()!=null&&!MainActivity.newAirDeviceModel.getNewAirFault().equals("")){
			// For example "E1,E2" gives two rows; Java's split drops trailing empty strings, so
			// "E1,E2," also gives two.
			String[]  falutArray= MainActivity.newAirDeviceModel.getNewAirFault().split(",");
			for (int i=0;i<falutArray.length;i++){
				faultList.add(i,falutArray[i]);
			}
		}
		lvNewAirFault.setAdapter(faultAdapter);
	}
	/**
	 * Row count is the size of faultList, and row i shows entry i of that list.
	 */
	class FaultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faultList.size();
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
			// Reuses the recycled row when the ListView passes one; otherwise it inflates a new
			// item row from the host activity.
			if (view==null){
				view= LayoutInflater.from(getActivity()).inflate(R.layout.item_new_air_fault,null);
			}
			TextView tvFault= (TextView) view.findViewById(R.id.tv_item_new_air_fault);
			tvFault.setText(faultList.get(i));
			return view;
		}
	}
}
