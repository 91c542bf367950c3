/*
 * Holds one bottom tab of the home screen for the FlycoTabLayout tab bar. The constructor fixes a
 * title and two icon resource ids, and the three overrides hand them back unchanged whenever the
 * layout asks.
 */
package com.dallavan.lysy.pub.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 主页底部的一个标签
 */
public class MainTabVo implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public MainTabVo(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
