/*
 * Defers data loading until the fragment's view exists and is visible to the user, as inside a
 * ViewPager. lazyLoad runs from onActivityCreated and from every setUserVisibleHint call,
 * including calls that arrive before the view is created or after it is destroyed. An
 * implementation must therefore check isViewCreated, isUserVisible and needLoad itself, and clear
 * needLoad once loading is done.
 */
package com.dallavan.baselib.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 懒加载：视图已创建且对用户可见时才调用 lazyLoad()，子类在其中检查 needLoad
 */
public abstract class BaseLazyLoadFragment extends BaseFragment {
    protected boolean isViewCreated;
    protected boolean isUserVisible;
    protected boolean needLoad = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        isUserVisible = getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 在子类 onViewCreated 初始化完视图之后
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    protected abstract void lazyLoad();
}
