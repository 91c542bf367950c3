/*
 * Base Fragment that keeps the attached Context and a loading dialog shared by subclasses.
 * showLoadingDialog builds the dialog on first use and reuses it afterwards, and onDestroy
 * dismisses it so it does not outlive the fragment.
 */
package com.dallavan.baselib.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.baselib.view.LoadingDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;

/**
 * Fragment 基类。子类在 onCreateView 中给 rootView 赋值；baseContext 是所在的 Activity
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    protected Context baseContext;
    protected LoadViewHelper loadViewHelper;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseContext = context;
    }

    public void showLoadingDialog(String tip) {
        // Skips the call when the fragment is detached or its Activity is finishing, because a
        // dialog cannot be shown on a window that is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog().create(getActivity());
        }
        loadingDialog.show(tip);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }
}
