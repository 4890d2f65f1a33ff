/*
 * Builds the main screen as a bottom tab bar over a three-page pager, with an optional banner ad.
 * initViews runs a fade transition, then setupTabSegment adds three styled tabs, setupPager
 * attaches a fragment adapter and links the tab segment to it, and setupAds starts ads unless they
 * are switched off. Every view lookup goes through findCachedView, which stores each view by id in
 * viewCache after the first findViewById call. Tab order and fragment order must match, since tabs
 * map to pager positions.
 */
package com.calnodor.aswef.identify.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.calnodor.aswef.identify.R;
import com.calnodor.aswef.identify.ViewIds;
import com.calnodor.aswef.identify.ad.AdManager;
import com.calnodor.aswef.identify.adapter.FragmentListPagerAdapter;
import com.calnodor.aswef.identify.base.BaseActivity;
import com.calnodor.aswef.identify.base.BaseFragment;
import com.calnodor.aswef.identify.common.AppConfig;
import com.calnodor.aswef.identify.fragment.OcrFragment;
import com.calnodor.aswef.identify.fragment.SettingFragment;
import com.calnodor.aswef.identify.fragment.TranslateFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseActivity {

	/**
	 * Map from view id to the View found for it; findCachedView creates it on first use.
	 */
	private HashMap viewCache;

	/**
	 * One builder is shared by all tabs: each call replaces only the icons and text, so the size,
	 * color and icon settings made in setupTabSegment carry over to every tab built.
	 */
	private final QMUITab createTab(QMUITabBuilder builder, int normalIcon, int selectedIcon, String title) {
		builder.setNormalDrawable(ContextCompat.getDrawable(this, normalIcon));
		builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedIcon));
		builder.setText(title);
		return builder.build(this);
	}

	/**
	 * The fragment order here must match the tab order in setupTabSegment; the final
	 * setupWithViewPager call passes false so the tabs added there are kept rather than rebuilt
	 * from adapter titles.
	 */
	private final void setupPager() {
		ArrayList<BaseFragment> list = new ArrayList<>();
		list.add(new OcrFragment());
		list.add(new TranslateFragment());
		list.add(new SettingFragment());
		int pagerId = ViewIds.pager;
		QMUIViewPager pager = (QMUIViewPager)this.findCachedView(pagerId);
		pager.setAdapter(new FragmentListPagerAdapter(this.getSupportFragmentManager(), list));
		QMUIViewPager viewPager = (QMUIViewPager)this.findCachedView(pagerId);
		// A limit of list.size(), here 3, keeps all three fragments alive whichever page is shown,
		// so switching tabs does not recreate them.
		viewPager.setOffscreenPageLimit(list.size());
		((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).setupWithViewPager((QMUIViewPager)this.findCachedView(pagerId), false);
	}

	/**
	 * Swiping is turned off first, so pages change only through the tab segment.
	 */
	private final void setupTabSegment() {
		((QMUIViewPager)this.findCachedView(ViewIds.pager)).setSwipeable(false);
		int tabId = ViewIds.tab_segment;
		QMUITabBuilder builder = ((QMUITabSegment)this.findCachedView(tabId)).tabBuilder();
		// Normal and selected states get the same text size and color and a scale of 1.0, so only
		// the icon swap marks the selected tab.
		builder.setSelectedIconScale(1.0f);
		builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
		builder.setColor(Color.parseColor("#333333"), Color.parseColor("#333333"));
		builder.setDynamicChangeIconColor(false);
		builder.skinChangeWithTintColor(false);
		QMUIBasicTabSegment tabSegment = (QMUITabSegment)this.findCachedView(tabId);
		// Tabs are added in fragment order; notifyDataChanged after the third one refreshes the
		// segment once all are in place.
		tabSegment.addTab(this.createTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "首页"));
		((QMUITabSegment)this.findCachedView(tabId)).addTab(this.createTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "转文字"));
		((QMUITabSegment)this.findCachedView(tabId)).addTab(this.createTab(builder, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "我的"));
		((QMUITabSegment)this.findCachedView(tabId)).notifyDataChanged();
	}

	private final void setupAds() {
		// With adClosed set, the ad manager is never initialized and no banner is loaded.
		if (AppConfig.adClosed) {
			return;
		}
		AdManager adManager = AdManager.getInstance();
		adManager.init(this);
		adManager.setEnabled(false);
		this.loadBannerAd((FrameLayout)this.findCachedView(ViewIds.banner_container));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews() {
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Tabs are built before the pager is attached so the linking in setupPager finds them
		// already present; ads come last.
		this.setupTabSegment();
		this.setupPager();
		this.setupAds();
	}

	// Looks up a view by id and caches the result.
	public View findCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View)this.viewCache.get(id);
		// A stored null also counts as a miss, so an id with no view in the layout is looked up
		// again on every call.
		if (view == null) {
			View foundView = this.findViewById(id);
			this.viewCache.put(id, foundView);
			return foundView;
		}
		return view;
	}
}
