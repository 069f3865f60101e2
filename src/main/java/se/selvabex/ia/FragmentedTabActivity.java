/*
 * Base activity that shows pages in a ViewPager and mirrors them as action bar tabs, leaving the
 * adapter and the tabs to subclasses. onCreate switches the action bar to tab navigation, lets
 * setAdapter put an adapter on the pager, then calls addTabs, so a subclass must add tabs in page
 * order. Selecting a tab moves the pager to that position, and from onStart on, swiping to a page
 * selects the tab at the same index. Tags gathered through saveTag let doOnAllFragments reach live
 * fragments.
 */
package se.selvabex.ia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import se.selvabex.ia.interfaces.TagHolder;

public abstract class FragmentedTabActivity extends SherlockFragmentActivity
		implements ActionBar.TabListener, TagHolder {

	private PagerAdapter adapter;
	private ViewPager viewPager;
	// tags of the fragments registered through saveTag
	private ArrayList<String> fragmentTags;
	
	/**
	 * Callback that doOnAllFragments runs once for each saved tag.
	 */
	public interface Executer{
		void eval(Fragment localFrag);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider_pager);
		ActionBar supportAB = getSupportActionBar();
		supportAB.show();
		supportAB.setTitle("IA");
		supportAB.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if (fragmentTags == null) fragmentTags = new ArrayList<String>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// On a fresh instance the adapter is null, so the subclass installs one through setAdapter
		// and it is read back from the pager.
		if (adapter == null) {
			setAdapter(viewPager);
			adapter = viewPager.getAdapter();
		} else viewPager.setAdapter(adapter);
		addTabs();
	}

	/**
	 * Runs the executer on every fragment whose tag has been saved.
	 * @param exe the action to run on each fragment
	 */
	protected void doOnAllFragments(Executer exe){
		for (String tag : fragmentTags){
			// findFragmentByTag returns null when no fragment carries the tag, so exe can receive
			// null, and a tag saved twice makes exe run twice.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			exe.eval(fragment);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				getSupportActionBar().setSelectedNavigationItem(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void saveTag(String tag) {
		fragmentTags.add(tag);
	}
	
	public boolean removeTag(String tag){
		// Removes only the first matching entry and returns false if the tag was never saved.
		return fragmentTags.remove(tag);
	}

	protected void addTab(int resourceDrawable) {
		ActionBar.Tab saveTab = getSupportActionBar().newTab().setIcon(resourceDrawable)
				.setTabListener(this);
		addTab(saveTab);
	}

	protected void addTab(View v) {
		ActionBar.Tab saveTab = getSupportActionBar().newTab().setCustomView(v).setTabListener(this);
		addTab(saveTab);
	}

	protected void addTab(String header) {
		ActionBar.Tab tab = getSupportActionBar().newTab().setText(header).setTabListener(this);
		addTab(tab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("tab selected", viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		if (inState != null) {
			int currentItem = inState.getInt("tab selected");
			// This runs after onStart, and selecting the tab fires onTabSelected, so a saved index
			// of 2 selects the third tab and moves the pager to the third page.
			getSupportActionBar().selectTab(getSupportActionBar().getTabAt(currentItem));
		}
		super.onRestoreInstanceState(inState);
	}

	protected void addTab(ActionBar.Tab tab) {
		getSupportActionBar().addTab(tab);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	protected abstract void addTabs();

	protected abstract void setAdapter(ViewPager viewpager);

}
