/*
 * Base for the new-air tab fragments; on attach it keeps the host, which must be a NewAirActivity.
 */
package jmg.comcom.fragment.newair;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseWindFragment extends Fragment {
	public NewAirActivity activity;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (NewAirActivity) context;
	}
}
