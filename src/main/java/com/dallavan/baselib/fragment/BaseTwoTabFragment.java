/*
 * Hosts two child fragments in a ViewPager under two text tabs with a sliding indicator. initView
 * binds its views from rootView, so rootView must already be set. addFragments and initTabs both
 * use the pager, so they need initView to have run first. Tab clicks jump to a page without
 * animation, and onPageSelected then restyles the tabs, so the pager alone decides which tab shows
 * as selected.
 */
package com.dallavan.baselib.fragment;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有两个tab的Fragment。子类的布局里要有 left_tv、right_tv、indicator_view、viewpager，
 * 依次调用 initView()、addFragments()、initTabs()
 */
public abstract class BaseTwoTabFragment extends BaseFragment {
    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicator;
    private ViewPager viewPager;
    private final List<Fragment> fragments = new ArrayList<>();

    protected void initView() {
        leftTab = rootView.findViewById(R.id.left_tv);
        rightTab = rootView.findViewById(R.id.right_tv);
        indicator = rootView.findViewById(R.id.indicator_view);
        viewPager = rootView.findViewById(R.id.viewpager);

        leftTab.setText(getFirstTitle());
        rightTab.setText(getSecondTitle());
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // With only two pages, a limit of one keeps the unselected page alive, so switching tabs
        // does not recreate it.
        viewPager.setOffscreenPageLimit(1);
    }

    protected void addFragments(Fragment first, Fragment second) {
        // Clearing first keeps the list at exactly two pages if this method is called again.
        fragments.clear();
        fragments.add(first);
        fragments.add(second);
        // 子 Fragment 由本 Fragment 管理
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
    }

    protected void initTabs() {
        leftTab.setOnClickListener(this::onLeftTabClick);
        rightTab.setOnClickListener(this::onRightTabClick);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    private void onLeftTabClick(View view) {
        viewPager.setCurrentItem(0, false);
    }

    private void onRightTabClick(View view) {
        viewPager.setCurrentItem(1, false);
    }

    protected abstract Fragment getFirstFragment();

    protected abstract Fragment getSecondFragment();

    protected abstract String getFirstTitle();

    protected abstract String getSecondTitle();

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 指示器跟随滑动
            if (position == 0) {
                // Moves the indicator by the fraction of the swipe. For example, at offset 0.5
                // between the pages it sits at half of dp_136, while at offset 0 it rests under
                // the left tab.
                indicator.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136) * positionOffset);
            }
            if (position == 1) {
                // Position 1 is the last page, so the indicator is pinned at the full right-tab
                // shift.
                indicator.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selected state and bold type go only to the tab matching the page; the other tab
            // reverts to normal.
            leftTab.setSelected(position == 0);
            rightTab.setSelected(position == 1);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
