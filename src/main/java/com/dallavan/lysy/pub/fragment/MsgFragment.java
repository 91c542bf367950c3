/*
 * Shows messages as two tabs on top of BaseTwoTabFragment. The overrides supply a
 * BusinessMsgFragment and a SystemMsgFragment plus a fixed title string for each tab, and
 * setupTabs hands them to the base class once the activity exists.
 */
package com.dallavan.lysy.pub.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.fragment.BaseTwoTabFragment;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.fragment.msg.BusinessMsgFragment;
import com.dallavan.lysy.pub.fragment.msg.SystemMsgFragment;

public class MsgFragment extends BaseTwoTabFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView field as well as returned.
        rootView = inflater.inflate(R.layout.app_fragment_msg, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTabs();
    }

    private void setupTabs() {
        initView();
        // Views are set up first, then the two child fragments are added, then the tabs are built;
        // both fragments must exist before initTabs.
        addFragments(getFirstFragment(), getSecondFragment());
        initTabs();
    }

    @Override
    protected Fragment getFirstFragment() {
        // Each call creates a new instance, so setupTabs should call it only once per view.
        return new BusinessMsgFragment();
    }

    @Override
    protected Fragment getSecondFragment() {
        return new SystemMsgFragment();
    }

    @Override
    protected String getFirstTitle() {
        return "\u4e1a\u52a1\u6d88\u606f";
    }

    @Override
    protected String getSecondTitle() {
        return "\u7cfb\u7edf\u6d88\u606f";
    }
}
