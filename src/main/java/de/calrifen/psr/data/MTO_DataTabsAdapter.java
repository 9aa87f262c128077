/*
 * Selecting a tab moves the pager, and swiping the pager selects the tab. getItem creates each
 * page lazily from the class and arguments that addTab stored at the same index, so the two lists
 * always grow together.
 */
package de.calrifen.psr.data;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Connects the action bar tabs of DataActivity with its ViewPager: one DataFragment page per tab.
 */
public class MTO_DataTabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{
	private DataActivity mActivity;
	private ActionBar mActionBar;
	private ViewPager mViewPager;
	private ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
	private ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

	public MTO_DataTabsAdapter(DataActivity activity, ActionBar actionBar, ViewPager pager)
	{
		super(activity.getSupportFragmentManager());
		mActivity = activity;
		mActionBar = actionBar;
		mViewPager = pager;
		mViewPager.setAdapter(this);
		// Swipes come back through onPageSelected.
		mViewPager.setOnPageChangeListener(this);
	}

	// Added unselected: DataActivity.init selects its saved tab afterwards, and an automatic
	// selection of the first tab would overwrite that saved index in notifyTabChanged.
	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args)
	{
		mClasses.add(clss);
		mArgs.add(args);
		tab.setTabListener(this);
		mActionBar.addTab(tab, false);
	}

	@Override
	public Fragment getItem(int position)
	{
		// FragmentPagerAdapter calls this only when it has no fragment yet for the position; the
		// page is created by class name with its stored arguments.
		return Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArgs.get(position));
	}

	@Override
	public int getCount()
	{
		return mClasses.size();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Also runs after a swipe, because onPageSelected selects the tab; by then the pager is
		// already on that page.
		mViewPager.setCurrentItem(tab.getPosition());
		// Every tab change informs DataActivity and passes its static reload flag.
		mActivity.notifyTabChanged(DataActivity.sReloadListFragment, true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		mActionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
