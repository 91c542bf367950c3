// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout.listener); the served FlycoTabLayout is AndroidX-only.
package com.flyco.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
