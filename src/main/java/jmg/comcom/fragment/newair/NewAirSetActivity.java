/*
 * Hosts a three-page pager (device, market and account) whose pages are the decor views of whole
 * activities started inside a LocalActivityManager. The three bottom tab buttons move the pager
 * through MyClick and swap the pressed icons. The lifecycle overrides forward resume, pause and
 * destroy to the embedded activities so they follow this host.
 */
package jmg.comcom.fragment.newair;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jmg.comcom.view.NoScrollViewPager;
import jmg.comcom.yuanda.AccountMainActivity;
import jmg.comcom.yuanda.DeviceMainActivity;
import jmg.comcom.yuanda.MarketMainActivity;
import jmg.comcom.yuanda.yuanda.R;

public class NewAirSetActivity extends FragmentActivity {
	private RelativeLayout rlNewAirSetDevice,rlNewAirSetMarkt,rlNewAirSetAccount;
	private ImageView ivNewAirSetDevice,ivNewAirSetMarkt,ivNewAirSetAccount;
	private LocalActivityManager manager;
	private NoScrollViewPager vpNewAirSet;
	private boolean isDestroy = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window pans to keep a focused input visible instead of resizing the embedded pages.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_newair_set);
		manager=new LocalActivityManager(this,true);
		// dispatchCreate must run before any startActivity call so the embedded activities receive
		// the saved state.
		manager.dispatchCreate(savedInstanceState);
		init();
	}

	private void init(){
		vpNewAirSet=(NoScrollViewPager)findViewById(R.id.vp_new_air_set);
		rlNewAirSetDevice=(RelativeLayout)findViewById(R.id.rl_new_air_set_device);
		rlNewAirSetMarkt=(RelativeLayout)findViewById(R.id.rl_new_air_set_market);
		rlNewAirSetAccount=(RelativeLayout)findViewById(R.id.rl_new_air_set_account);
		ivNewAirSetDevice=(ImageView)findViewById(R.id.iv_new_air_set_device);
		ivNewAirSetMarkt=(ImageView)findViewById(R.id.iv_new_air_set_market);
		ivNewAirSetAccount=(ImageView)findViewById(R.id.iv_new_air_set_account);
		rlNewAirSetDevice.setOnClickListener(new MyClick(0));
		rlNewAirSetMarkt.setOnClickListener(new MyClick(1));
		rlNewAirSetAccount.setOnClickListener(new MyClick(2));
		// The order of this list sets the page indices 0 to 2 that MyClick passes to
		// setCurrentItem. The strings "A", "B" and "C" are the manager's keys for the embedded
		// activities.
		ArrayList<View> list=new ArrayList<>();
		Intent intent1=new Intent(NewAirSetActivity.this,DeviceMainActivity.class);
		list.add(getView("A", intent1));
		Intent intent2=new Intent(NewAirSetActivity.this,MarketMainActivity.class);
		list.add(getView("B", intent2));
		Intent intent3=new Intent(NewAirSetActivity.this,AccountMainActivity.class);
		list.add(getView("C", intent3));
		vpNewAirSet.setAdapter(new MyPagerAdapter(list));
		vpNewAirSet.setCurrentItem(0);
		// With a limit of 2, all three pages stay attached, so switching tabs never destroys an
		// embedded page view.
		vpNewAirSet.setOffscreenPageLimit(2);
		ivNewAirSetDevice.setBackgroundResource(R.mipmap.tabaar_dev_press);

	}
	/**
	 * Starts the embedded activity under the given key and returns its window's decor view, which
	 * becomes a pager page.
	 */
	private View getView(String id,Intent intent){
		return manager.startActivity(id,intent).getDecorView();
	}
	/**
	 * The index must match the page order built in init. The pager moves first, then all icons are
	 * reset and only the chosen one is pressed.
	 */
	public class MyClick implements View.OnClickListener {
		private int index=0;
		public MyClick(int i) {
			index=i;
		}
		@Override
		public void onClick(View view) {
			vpNewAirSet.setCurrentItem(index);
			switch (index) {
				case 0:
					resetIcon();
					ivNewAirSetDevice.setBackgroundResource(R.mipmap.tabaar_dev_press);
					break;
				case 1:
					resetIcon();
					ivNewAirSetMarkt.setBackgroundResource(R.mipmap.tabbar_shop_press);
					break;
				case 2:
					resetIcon();
					ivNewAirSetAccount.setBackgroundResource(R.mipmap.tabbar_my_press);
					break;
			}
		}
	}
	private void resetIcon() {
		ivNewAirSetDevice.setBackgroundResource(R.mipmap.tabaar_dev_normal);
		ivNewAirSetAccount.setBackgroundResource(R.mipmap.tabbar_my_normal);
		ivNewAirSetMarkt.setBackgroundResource(R.mipmap.tabbar_shop_normal);
	}

	/**
	 * 适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The pages are prebuilt views; the constructor replaces this empty default with the
		 * caller's list, so the adapter never creates a page.
		 */
		List<View> list=new ArrayList<>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager viewPager = (ViewPager)container;
			viewPager.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager)container);
			ViewGroup group = (ViewGroup)list.get(position).getParent();
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the embedded activities resume together with this host.
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing lets the embedded activities know whether the host is finishing or
		// only pausing.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		Log.e("cjh", "销毁新风设置界面");
		isDestroy = true;
		// Destroys the embedded activities along with the host, with the same finishing flag.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
