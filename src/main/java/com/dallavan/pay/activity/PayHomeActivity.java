/*
 * Payment home screen with a pending tab and a paid tab; each tab is a fragment that gets the
 * chosen family member under "familyVo". onCreate opens the family picker. The initViews override
 * shows the member's name and calls refreshFragments, which builds both fragments on the first
 * call and only passes the new family to them on later calls. When a PayResultClosedEvent arrives,
 * the lists are refreshed and the pager moves to the paid tab.
 */
package com.dallavan.pay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.basepay.event.PayResultClosedEvent;
import com.dallavan.pay.R;
import com.dallavan.pay.fragment.NoPayFragment;
import com.dallavan.pay.fragment.PayedFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/pay/PayHomeActivity")
public class PayHomeActivity extends BaseTwoTabActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;

    private NoPayFragment noPayFragment;
    private PayedFragment payedFragment;
    private TextView nameView;

    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_home);

        initTitleBar();
        initContent();

        // Opens the family picker as soon as the screen is created; the change-family click
        // repeats the same call.
        openChangeFamily(1);
    }

    private void initTitleBar() {
        initToolbar("掌上支付");
        // Looks up the tab, indicator and pager views before initContent binds their listeners.
        findViews();
        nameView = findViewById(R.id.name_tv);
    }

    private void initContent() {
        bindListeners();
        ClickUtil.setOnClick(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
    }

    private void onChangeFamilyClick(View view) {
        openChangeFamily(1);
    }

    @Override
    protected String getLeftTitle() {
        return "待支付";
    }

    @Override
    protected String getRightTitle() {
        return "已支付";
    }

    /**
     * Each call makes a new fragment, stores it in noPayFragment and passes the current family
     * under "familyVo". refreshFragments calls this only on the first load.
     */
    @Override
    protected Fragment getLeftFragment() {
        noPayFragment = new NoPayFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo",family);
        noPayFragment.setArguments(bundle);
        return noPayFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        payedFragment = new PayedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo",family);
        payedFragment.setArguments(bundle);
        return payedFragment;
    }

    @Override
    protected void initViews() {
        nameView.setText(family.realname);
        refreshFragments();
    }

    /**
     * The first call creates and installs both fragments and sets loaded. After that, the same
     * fragment instances stay in place and only receive the newly chosen family through setFamily.
     */
    public void refreshFragments() {
        if (loaded) {
            noPayFragment.setFamily(family);
            payedFragment.setFamily(family);
        } else {
            setFragments(getLeftFragment(), getRightFragment());
            loaded = true;
        }
    }

    /**
     * Runs on the main thread when a payment result screen closes. It reloads both lists and
     * switches to index 1, the paid tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMZPayedEvent(PayResultClosedEvent event) {
        refreshFragments();
        viewPager.setCurrentItem(1);
    }

}
