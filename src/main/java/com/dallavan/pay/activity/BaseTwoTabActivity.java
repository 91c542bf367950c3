/*
 * Base screen with two tabs over a two-page ViewPager, built on a base activity that lets the user
 * switch family member. A subclass calls findViews first, then bindListeners and setFragments,
 * because both use the views that findViews looks up. setFragments installs the pager adapter and
 * a page listener. A tab click moves the pager directly, and the page listener then slides the
 * indicator and updates which tab is selected and bold.
 */
package com.dallavan.pay.activity;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两个切换TAB 的模板页面，需要选择家庭成员
 */
public abstract class BaseTwoTabActivity extends BaseChangeFamilyActivity {

    /**
     * Must run before bindListeners and setFragments, which use these views. The left tab starts
     * selected and bold to match pager page 0.
     */
    protected void findViews() {
        leftTab = findViewById(R.id.left_tv);
        rightTab = findViewById(R.id.right_tv);
        indicator = findViewById(R.id.indicator_view);
        viewPager = findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // With only two pages, a limit of one keeps both fragments attached while either page is
        // shown.
        viewPager.setOffscreenPageLimit(1);

    }

    protected void bindListeners() {
        leftTab.setOnClickListener(this::onLeftTabClick);
        rightTab.setOnClickListener(this::onRightTabClick);
    }

    /**
     * Switches without the scroll animation. Tab styling is not set here;
     * PageChangeListener.onPageSelected updates it when the page changes.
     */
    private void onLeftTabClick(View view) {
        currentIndex = 0;
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void onRightTabClick(View view) {
        currentIndex = 1;
        viewPager.setCurrentItem(currentIndex, false);
    }

    protected abstract String getLeftTitle();

    protected abstract String getRightTitle();

    protected abstract Fragment getLeftFragment();

    protected abstract Fragment getRightFragment();

    protected ViewPager viewPager;
    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicator;
    private List<Fragment> fragments = new ArrayList<>();

    private int currentIndex;

    /**
     * Replaces the page list with exactly these two fragments in left-to-right order and installs
     * a new adapter. getItem returns the stored instances, so the adapter never builds fragments
     * itself.
     */
    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        fragments.clear();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While the user drags away from page 0, the indicator moves in proportion to the
            // drag, so a positionOffset of 0.5 puts it half of dp_136 to the right. On page 1 it
            // stays at the full dp_136 offset.
            if (position == 0) {
                indicator.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136) * positionOffset);
            }
            if (position == 1) {
                indicator.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // There are only two positions, so exactly one tab ends up selected and bold.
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
