/*
 * Two-tab screen backed by a ViewPager. A subclass calls initViews after setting a layout with the
 * tab, indicator and pager ids, then calls initListeners and setFragments. Tab clicks move the
 * pager without animation. A page listener slides the indicator during swipes, and marks the tab
 * of the settled page as selected and bold. The fragment list is owned here and read by the
 * adapter built in setFragments.
 */
package com.dallavan.baselib.activity.base;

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
 * 具有两个tab的Activity
 *
 */

public abstract class BaseTwoTabActivity extends BaseActivity {
    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicator;
    private ViewPager viewPager;
    private int currentIndex;
    private List<Fragment> fragments = new ArrayList<>();

    protected void initViews() {
        leftTab = (TextView) findViewById(R.id.left_tv);
        rightTab = (TextView) findViewById(R.id.right_tv);
        indicator = (RoundTextView) findViewById(R.id.indicator_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());
        // Starts with the left tab selected and bold, which matches page 0, the page setFragments
        // shows first.
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // With two pages, a limit of 1 keeps the other page's fragment alive at all times.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Depends on initViews having found the tabs; calling it earlier throws a
     * NullPointerException.
     */
    protected void initListeners() {
        leftTab.setOnClickListener(this::onLeftTabClick);
        rightTab.setOnClickListener(this::onRightTabClick);
    }

    private void onLeftTabClick(View view) {
        currentIndex = 0;
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void onRightTabClick(View view) {
        currentIndex = 1;
        viewPager.setCurrentItem(currentIndex, false);
    }

    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        // Clearing first keeps the list at exactly two entries on repeated calls, so getCount
        // stays 2 and positions 0 and 1 map to the left and right fragments.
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

    /**
     * 左边标签内容
     * @return 内容
     */
    protected abstract String getLeftTitle();

    /**
     * 右边标签内容
     * @return 内容
     */
    protected abstract String getRightTitle();

    /**
     * 左边Fragment
     * @return Fragment
     */
    protected abstract Fragment getLeftFragment();

    /**
     * 右边Fragment
     * @return Fragment
     */
    protected abstract Fragment getRightFragment();

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 指示器跟随滑动
            if (position == 0) {
                // Moves the indicator by the swipe fraction of dp_136: halfway between the pages
                // (offset 0.5) it sits at half that distance.
                indicator.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136) * positionOffset);
            }
            if (position == 1) {
                // On the right page the offset is 0, so the indicator is pinned at the full
                // distance.
                indicator.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection and bold weight both come from the same position, so with positions 0 and
            // 1 exactly one tab is marked at a time.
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
