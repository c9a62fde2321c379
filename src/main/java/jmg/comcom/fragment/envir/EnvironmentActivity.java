/*
 * Hosts three child activities inside one screen by starting each through a LocalActivityManager
 * and placing its window's decor view as a page of a NoScrollViewPager, with three tab bars that
 * switch pages and highlight their icons. onCreate builds the manager and dispatches create to it
 * before initData starts the children, and resume, pause and destroy are forwarded so the children
 * follow this activity's lifecycle. The static instances field points at the live activity and is
 * cleared on destroy only if it still points at this one.
 */
package jmg.comcom.fragment.envir;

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

public class EnvironmentActivity extends FragmentActivity{

	/**
	 * Set in onCreate and cleared in onDestroy only when it still refers to this object, so
	 * destroying an older instance never clears a newer one.
	 */
	public static EnvironmentActivity instances;
	//view
	private NoScrollViewPager vpEnvir;//放置页面
	private RelativeLayout rlEnvirDevice,rlEnvirMarkt,rlEnvirAccount;
	private ImageView ivEnvirDevice,ivEnvirMarkt,ivEnvirAccount;
	private EnvironmentControlFragment fragment;

	private LocalActivityManager manager;
	
	//data
	private boolean isDestroy=false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_envir);		
		manager=new LocalActivityManager(this, true);			
		// LocalActivityManager rejects startActivity until the group has been created, so this
		// must run before initData starts the children.
		manager.dispatchCreate(savedInstanceState);
		instances=this;
		initData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();	
		manager.dispatchResume();
		Log.d("DDDDD", "DDDD:PPPPPPP");
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	private void initData(){
		vpEnvir=(NoScrollViewPager)findViewById(R.id.vp_envir);
		rlEnvirDevice=(RelativeLayout)findViewById(R.id.rl_envir_device);
		rlEnvirMarkt=(RelativeLayout)findViewById(R.id.rl_envir_market);
		rlEnvirAccount=(RelativeLayout)findViewById(R.id.rl_envir_account);
		ivEnvirDevice=(ImageView)findViewById(R.id.iv_envir_device);
		ivEnvirMarkt=(ImageView)findViewById(R.id.iv_envir_market);
		ivEnvirAccount=(ImageView)findViewById(R.id.iv_envir_account);
		
		rlEnvirDevice.setOnClickListener(new MyClick(0));
		rlEnvirMarkt.setOnClickListener(new MyClick(1));
		rlEnvirAccount.setOnClickListener(new MyClick(2));
		
		ArrayList<View> list= new ArrayList<View>();
		
		Intent it1=new Intent(this, DeviceMainActivity.class);
		// Each child gets its own id ("A", "B", "C") in the manager, and the page order here
		// (device, market, account) must match the indexes given to MyClick.
		list.add(getView("A", it1));
		Intent it2=new Intent(this, MarketMainActivity.class);
		list.add(getView("B", it2));
		Intent it3=new Intent(this, AccountMainActivity.class);
		list.add(getView("C", it3));
		
		vpEnvir.setAdapter(new MyPagerAdapter(list));
		vpEnvir.setCurrentItem(0);
		// With three pages and a limit of 2, every page stays attached, so switching tabs does not
		// make the adapter remove the child views.
		vpEnvir.setOffscreenPageLimit(2);
		// Page 0 is shown first, so its icon starts in the pressed state.
		ivEnvirDevice.setBackgroundResource(R.mipmap.tabaar_dev_press);
		
	}
	
	//启动子页面并取其根视图
	private View getView(String id,Intent intent){
		
		// The manager starts the child activity and returns its window; the decor view is that
		// window's root and becomes the page.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	//重置图标
	private void resetIcon(){
		ivEnvirDevice.setBackgroundResource(R.mipmap.tabaar_dev_normal);
		ivEnvirAccount.setBackgroundResource(R.mipmap.tabbar_my_normal);
		ivEnvirMarkt.setBackgroundResource(R.mipmap.tabbar_shop_normal);
	}
	
	/**
	 * 点击事件
	 */
	public class MyClick implements View.OnClickListener{

		/**
		 * Serves both as the pager position and as the choice of icon to highlight; a value
		 * outside 0 to 2 would move the pager but leave the icons unchanged.
		 */
		private int index=0;
		public MyClick(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			vpEnvir.setCurrentItem(index);
			switch (index) {
			case 0:
				// All icons go back to normal first, so exactly one tab shows pressed after each
				// click.
				resetIcon();
				ivEnvirDevice.setBackgroundResource(R.mipmap.tabaar_dev_press);
				break;
			case 1:
				resetIcon();
				ivEnvirMarkt.setBackgroundResource(R.mipmap.tabbar_shop_press);
				break;
			case 2:
				resetIcon();
				ivEnvirAccount.setBackgroundResource(R.mipmap.tabbar_my_press);
				break;
			}
			
		}
		
	}
	
	//适配器
	public class MyPagerAdapter extends PagerAdapter{

		List<View> list;
		public MyPagerAdapter(ArrayList<View> listview){
			list=new ArrayList<View>();
			// The adapter keeps the caller's list itself, so page order is the order initData
			// added the views.
			list=listview;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so identity comparison is enough.
			return view==object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			ViewPager viewPager=(ViewPager)container;
			viewPager.removeView(list.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager viewPager=(ViewPager)container;
			ViewGroup parent=(ViewGroup) list.get(position).getParent();
			viewPager.addView(list.get(position));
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
	protected void onDestroy() {
		isDestroy=true;
		// Children are destroyed through the manager before this activity's own teardown.
		manager.dispatchDestroy(isFinishing());
		if(instances==this)
			instances=null;
		super.onDestroy();
	}
	
}
