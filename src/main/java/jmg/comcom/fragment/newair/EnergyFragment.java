/*
 * Shows the new-air device's heat and electricity figures: real-time, day, month, year and last
 * year, plus a real-time heat rate. onCreateView inflates the layout, binds the eleven TextViews
 * in initView, then copies values from the static MainActivity.newAirDeviceModel in initData. The
 * order matters because initData writes into the views that initView binds.
 */
package jmg.comcom.fragment.newair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jmg.comcom.yuanda.MainActivity;
import jmg.comcom.yuanda.yuanda.R;

public class EnergyFragment extends BaseWindFragment {
	private View view;
	private TextView tvNewAirRealHeat, tvNewAirRealEnery,tvNewAirRealRate, tvNewAirDayHeat, tvNewAirDayEnery, tvNewAirMonthHeat, tvNewAirMonthEnery, tvNewAirYearHeat, tvNewAirYearEnery,tvNewAirLastHeat,tvNewAirLastEnery;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wind_energy, null);
		initView();
		initData();
		return view;
	}
	private void initView() {
		tvNewAirRealHeat = (TextView) view.findViewById(R.id.tv_new_air_energy_rt_heat);
		tvNewAirRealEnery = (TextView) view.findViewById(R.id.tv_new_air_energy_rt_energy);
		tvNewAirRealRate = (TextView) view.findViewById(R.id.tv_new_air_energy_rt_rate);
		tvNewAirDayHeat = (TextView) view.findViewById(R.id.tv_new_air_energy_day_heat);
		tvNewAirDayEnery = (TextView) view.findViewById(R.id.tv_new_air_energy_day_enery);
		tvNewAirMonthHeat = (TextView) view.findViewById(R.id.tv__new_air_energy_month_heat);
		tvNewAirMonthEnery = (TextView) view.findViewById(R.id.tv_new_air_energy_month_enery);
		tvNewAirYearHeat = (TextView) view.findViewById(R.id.tv_new_air_energy_year_heat);
		tvNewAirYearEnery = (TextView) view.findViewById(R.id.tv_new_air_energy_year_enery);
		tvNewAirLastHeat= (TextView) view.findViewById(R.id.tv_new_air_energy_last_year_heat);
		tvNewAirLastEnery= (TextView) view.findViewById(R.id.tv_new_air_energy_last_year_enery);

	}

	/**
	 * Public so it can be called again to refresh the texts from the shared model, but only after
	 * onCreateView has bound the views; before that every TextView field is still null.
	 */
	public void initData() {
		tvNewAirRealHeat.setText(MainActivity.newAirDeviceModel.getNewAirRTHot());
		// The rate is shown with a percent sign appended by string concatenation, so a model value
		// of 35 is shown as "35%".
		tvNewAirRealRate.setText(MainActivity.newAirDeviceModel.getNewAirRTHotRate()+"%");
		tvNewAirDayHeat.setText(MainActivity.newAirDeviceModel.getNewAirDayHot());
		tvNewAirMonthHeat.setText(MainActivity.newAirDeviceModel.getNewAirMonthHot());
		tvNewAirYearHeat.setText(MainActivity.newAirDeviceModel.getNewAirYearHot());
		tvNewAirLastHeat.setText(MainActivity.newAirDeviceModel.getNewAirLastYearHot());

		// The electricity column mirrors the heat column above, period for period, reading the
		// matching getters of the same model.
		tvNewAirRealEnery.setText(MainActivity.newAirDeviceModel.getNewAirRTElec());
		tvNewAirDayEnery.setText(MainActivity.newAirDeviceModel.getNewAirDayElec());
		tvNewAirMonthEnery.setText(MainActivity.newAirDeviceModel.getNewAirMonthElec());
		tvNewAirYearEnery.setText(MainActivity.newAirDeviceModel.getNewAirYearElec());
		tvNewAirLastEnery.setText(MainActivity.newAirDeviceModel.getNewAirLastElec());
	}
}
